/*
 * Represents one step in a chain of work requests: the requests it runs, their ids, an optional
 * name and existing-work policy, and the parent steps that come before it. enqueue hands the step
 * to a background EnqueueRunnable and returns that runnable's operation; hasCycle walks the parent
 * graph looking for a step whose ids reappear among its own prerequisites.
 */
package work.impl;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import work.Continuation;
import work.ExistingWorkPolicy;
import work.Logger;
import work.Operation;
import work.WorkRequest;

import workutils.EnqueueRunnable;

public class WorkContinuation
        extends Continuation
{
    private static final String TAG = Logger.tagWithPrefix("WorkContinuationImpl");
    /**
     * Set only through markEnqueued; enqueue reads it but never sets it.
     */
    private boolean enqueued;
    private final String name;
    private final ExistingWorkPolicy existingWorkPolicy;
    private final List<? extends WorkRequest> work;
    private final List<String> ids;
    /**
     * Every parent's allIds followed by this step's own ids; a parent with allIds [a] and work
     * with ids [b, c] gives [a, b, c], and repeats are kept.
     */
    private final List<String> allIds;
    private final List<WorkContinuation> parents;
    private Operation operation;
    private final WorkManagerImpl workManagerImpl;

    public WorkContinuation(WorkManagerImpl workManagerImpl, List<? extends WorkRequest> work)
    {
        // Unnamed, with KEEP as the policy and no parents.
        this(workManagerImpl, null, ExistingWorkPolicy.KEEP, work, null);
    }

    public WorkContinuation(WorkManagerImpl workManagerImpl, String name, ExistingWorkPolicy existingWorkPolicy, List<? extends WorkRequest> work, List<WorkContinuation> parents)
    {
        this.workManagerImpl = workManagerImpl;
        this.name = name;
        this.existingWorkPolicy = existingWorkPolicy;
        this.work = work;
        this.parents = parents;
        this.ids = new ArrayList(work.size());
        this.allIds = new ArrayList();
        if (parents != null)
        {
            for (WorkContinuation p : parents)
            {
                this.allIds.addAll(p.allIds);
            }
        }
        for (int i = 0; i < work.size(); i++)
        {
            String id = ((WorkRequest) work.get(i)).getStringId();
            this.ids.add(id);
            this.allIds.add(id);
        }
    }

    public Operation enqueue()
    {
        // Until markEnqueued is called, each call starts another EnqueueRunnable and replaces the
        // stored operation.
        if (!this.enqueued)
        {
            EnqueueRunnable runnable = new EnqueueRunnable(this);
            this.workManagerImpl.getWorkTaskExecutor().executeOnBackgroundThread(runnable);
            this.operation = runnable.getOperation();
        }
        else
        {
            // If the flag was set without a prior enqueue on this object, operation is still null
            // and null is returned.
            Logger.get().warning(TAG, String.format("Already enqueued work ids (%s)", new Object[]{TextUtils.join(", ", this.ids)}));
        }
        return this.operation;
    }

    public ExistingWorkPolicy getExistingWorkPolicy()
    {
        return this.existingWorkPolicy;
    }

    public List<String> getIds()
    {
        // Returns the internal list itself, so callers that modify it change this continuation's
        // ids.
        return this.ids;
    }

    public String getName()
    {
        return this.name;
    }

    public List<WorkContinuation> getParents()
    {
        return this.parents;
    }

    public List<? extends WorkRequest> getWork()
    {
        return this.work;
    }

    public WorkManagerImpl getWorkManagerImpl()
    {
        return this.workManagerImpl;
    }

    public boolean hasCycle()
    {
        return detectCycle(this, new HashSet());
    }

    public boolean isEnqueued()
    {
        return this.enqueued;
    }

    public void markEnqueued()
    {
        this.enqueued = true;
    }

    private static boolean detectCycle(WorkContinuation workContinuation, Set<String> visitedIds)
    {
        // Holds the ids on the current path from the starting step; a cycle is found when any of
        // them is a direct parent id of the step being visited.
        visitedIds.addAll(workContinuation.getIds());
        Set<String> prerequisiteIds = prerequisiteIds(workContinuation);
        for (String id : visitedIds)
        {
            // A step with id x whose parent also holds id x finds x both visited and a
            // prerequisite, so it returns true.
            if (prerequisiteIds.contains(id))
            {
                return true;
            }
        }
        List<WorkContinuation> parents = workContinuation.getParents();
        boolean result = false;
        if (parents != null && !parents.isEmpty())
        {
            for (WorkContinuation parent : parents)
            {
                if (detectCycle(parent, visitedIds))
                {
                    result = true;
                    break;
                }
            }
            if (result)
            {
                return true;
            }
        }
        // Removing this step's ids on the way back limits the set to the current path before the
        // next sibling parent is checked.
        visitedIds.removeAll(workContinuation.getIds());
        return false;
    }

    public static Set<String> prerequisiteIds(WorkContinuation continuation)
    {
        // Only direct parents count, not their ancestors; a step with no parents gets an empty
        // set.
        Set<String> prerequisites = new HashSet();
        List<WorkContinuation> parents = continuation.getParents();
        if (parents != null && !parents.isEmpty())
        {
            for (WorkContinuation parent : parents)
            {
                prerequisites.addAll(parent.getIds());
            }
        }
        return prerequisites;
    }
}
