/*
 * Connects stored work to the app's schedulers. createSystemJobScheduler builds the system job
 * scheduler and enables its service component. scheduleEligibleWork reads two lists of work specs
 * from the database, stamps each spec of the first list as scheduled, and after the database block
 * ends gives the first list to schedulers with limited slots and the second list to the rest.
 */
package work.impl;

import android.content.Context;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemjob.SystemJobService;

import java.util.List;

import systemjob.SystemJobScheduler;

import work.Logger;

import workmodel.WorkSpec;
import workmodel.WorkSpecDao;

import workutils.PackageManagerHelper;

public class Schedulers
{
    private static final String TAG = Logger.tagWithPrefix("Schedulers");

    private static final int MAX_GET_ENQUEUED_WEEKS_LOOKBACK = 200;

    /**
     * Both steps happen on every call, so each call yields a new scheduler.
     */
    static Scheduler createSystemJobScheduler(Context context, WorkManagerImpl workManager)
    {
        SystemJobScheduler scheduler = new SystemJobScheduler(context, workManager);
        PackageManagerHelper.setComponentEnabled(context, SystemJobService.class, true);
        Logger.get().debug(TAG, "Created SystemJobScheduler and enabled SystemJobService");
        return scheduler;
    }

    /**
     * Marks eligible work specs as scheduled and hands them to the given schedulers.
     *
     * @param configuration The {@link androidx.work.a_2}
     * @param workDatabase  The {@link WorkDatabase}
     * @param schedulers    The list of {@link Scheduler}
     */
    public static void scheduleEligibleWork(androidx.work.a_2 configuration,
                                            WorkDatabase workDatabase,
                                            List<Scheduler> schedulers)
    {
        // A null or empty scheduler list returns before the database is touched.
        if (schedulers == null || schedulers.size() == 0)
        {
            return;
        }
        WorkSpecDao workSpecDao = workDatabase.B();
        workDatabase.c();
        List<WorkSpec> eligibleWorkSpecs;
        List<WorkSpec> allEligibleWorkSpecs;
        try
        {
            // The first query's argument comes from the configuration; the second passes
            // MAX_GET_ENQUEUED_WEEKS_LOOKBACK, which is 200.
            eligibleWorkSpecs = workSpecDao.getEligibleWorkForScheduling(configuration.h());
            allEligibleWorkSpecs = workSpecDao.getAllEligibleWorkSpecsForScheduling(MAX_GET_ENQUEUED_WEEKS_LOOKBACK);
            if (eligibleWorkSpecs != null && eligibleWorkSpecs.size() > 0)
            {
                // One timestamp is taken for the whole pass, so every spec marked here gets the
                // same time.
                long now = System.currentTimeMillis();
                for (WorkSpec workSpec : eligibleWorkSpecs)
                {
                    workSpecDao.markWorkSpecScheduled(workSpec.id, now);
                }
            }
            // Reached only if the queries and the marking succeed; g in the finally block runs
            // either way.
            workDatabase.r();
        }
        finally
        {
            workDatabase.g();
        }

        // Scheduling waits until the database block has closed, and uses the list that was just
        // marked.
        if (eligibleWorkSpecs != null && eligibleWorkSpecs.size() > 0)
        {

            // Delegate to the underlying schedulers.
            WorkSpec[] eligibleArray = eligibleWorkSpecs.toArray(new WorkSpec[eligibleWorkSpecs.size()]);

            for (Scheduler scheduler : schedulers)
            {
                if (scheduler.hasLimitedSchedulingSlots())
                {
                    scheduler.schedule(eligibleArray);
                }
            }
        }

        if (allEligibleWorkSpecs != null && allEligibleWorkSpecs.size() > 0)
        {
            WorkSpec[] enqueuedArray = allEligibleWorkSpecs.toArray(new WorkSpec[allEligibleWorkSpecs.size()]);

            // Delegate to the underlying schedulers.
            for (Scheduler scheduler : schedulers)
            {
                // Each scheduler gets one list: limited-slot schedulers the marked list, all
                // others the second list.
                if (!scheduler.hasLimitedSchedulingSlots())
                {
                    scheduler.schedule(enqueuedArray);
                }
            }
        }
    }

}
