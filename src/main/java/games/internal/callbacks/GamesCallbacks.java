/*
 * Declares the listener methods that GamesCallbacksStub calls once it has unpacked an incoming
 * Binder transaction. Extending IInterface makes it an Android Binder interface type. Each method
 * takes the values the stub reads from the parcel, in the order they are read. Inside
 * GamesCallbacksStub each method is called from exactly one transaction code.
 */
package games.internal.callbacks;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import multiplayer.MultiplayerEntity;

public interface GamesCallbacks extends IInterface {
    
    void onResultLoaded(DataHolder dataHolder);

    void onStatusMessage(int statusCode, String message);

    void onDataLoaded(DataHolder dataHolder);

    void onStatusWithMessage(Status status, String message);

    void onMetadataLoaded(DataHolder dataHolder);

    void onSnapshotLoaded(DataHolder dataHolder);

    void onPlayerLoaded(DataHolder dataHolder);

    void onAchievementsLoaded(DataHolder dataHolder);

    void onEventsLoaded(DataHolder dataHolder);

    void onGameLoaded(DataHolder dataHolder);

    void onRoomDataChanged(DataHolder dataHolder, MultiplayerEntity entity);

    void onLeaderboardLoaded(DataHolder dataHolder);

    void onSignedOut();

    /**
     * Arguments arrive in parcel order: the holder, then the string, then the three entities in
     * the order they were read.
     */
    void onMultiplayerUpdate(DataHolder dataHolder, String id, MultiplayerEntity firstEntity, MultiplayerEntity secondEntity, MultiplayerEntity thirdEntity);

    void onInvitationReceived(int invitationType, String message);

    void onQuestLoaded(DataHolder dataHolder);

    void onDataPairLoaded(DataHolder firstHolder, DataHolder secondHolder);
}
