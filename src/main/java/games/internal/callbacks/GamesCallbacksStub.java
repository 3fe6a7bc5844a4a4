/*
 * Receives Binder transactions for the games callback interface. Each one becomes either a call on
 * a GamesCallbacks method or a plain read of its arguments. dispatchTransaction finds the
 * transaction code through a chain of nested switch statements and reads the arguments from data
 * in wire order with Parcel methods and ParcelHelper. It then runs ParcelHelper.checkDataConsumed,
 * and only after that calls the matching listener method, which a concrete subclass supplies.
 * Every matched code ends by writing a no-exception marker into reply and returning true. A code
 * that no tier lists returns false and leaves reply untouched.
 */
package games.internal.callbacks;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import binder.BinderStub;
import binder.ParcelHelper;
import capture.CaptureState;
import match.MatchEntity;
import multiplayer.MultiplayerEntity;
import refresh.RefreshInfo;

/**
 * Abstract because it implements none of the GamesCallbacks methods; a subclass provides them and
 * receives arguments that are already decoded. dispatchTransaction is final, so the set of codes,
 * the order of reads and the choice of listener stay the same for every subclass.
 */
public abstract class GamesCallbacksStub extends BinderStub implements GamesCallbacks {

    public GamesCallbacksStub() {
        // Hands the interface descriptor string to BinderStub. It is the only value this class
        // gives its base, and it is a constant, so every instance passes the same descriptor.
        super("com.google.android.gms.games.internal.IGamesCallbacks");
    }

    // Reads the arguments of each callback code; most of them are only consumed.
    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Codes are matched tier by tier: each switch lists a band of codes and sends anything
        // else to its default, which opens the next switch. A code matched in any tier leaves
        // through the breaks and reaches writeNoException; only the default of the last tier
        // returns false. For example, 8002 misses the outer switch and the 5016 to 5040 tier, is
        // found in the third tier, reads an int and a Bundle, and the method returns true.
        switch (code) {
            // Code 5001 reads an int and then a string, the same shape that 5003 forwards to
            // onInvitationReceived. Here both values are dropped and no listener runs.
            case 5001:
                // The values are read even though nothing keeps them, so the parcel position is
                // past them when the consumption check runs.
                data.readInt();
                data.readString();
                // Every case that carries arguments calls checkDataConsumed right after its last
                // read and before any listener call. Whatever the helper does with leftover data
                // therefore happens before any callback has been invoked.
                ParcelHelper.checkDataConsumed(data);
                break;
            case 5002:
                // The result of createParcelable, built with DataHolder.CREATOR, is cast back to
                // DataHolder and handed unchanged to onGameLoaded. Cases 5004, 5006, 5007 and 5008
                // follow the same read, check, call pattern, each with its own listener.
                DataHolder game = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                onGameLoaded(game);
                break;
            case 5003:
                // The int is read before the string because Parcel reads are positional. Swapping
                // the two lines would read the string's bytes as the int and shift everything
                // after it. The string, stored in invitationId, reaches the listener as its
                // message parameter.
                int invitationType = data.readInt();
                String invitationId = data.readString();
                ParcelHelper.checkDataConsumed(data);
                // The listener is called only after both reads and the consumption check succeed,
                // so it never sees a half-decoded transaction.
                onInvitationReceived(invitationType, invitationId);
                break;
            case 5004:
                DataHolder events = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                onEventsLoaded(events);
                break;
            case 5005:
                // Two holders are read back to back. The first one in the parcel becomes the first
                // argument of onDataPairLoaded, so the sender's write order decides which holder
                // is which.
                DataHolder firstHolder = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                DataHolder secondHolder = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                onDataPairLoaded(firstHolder, secondHolder);
                break;
            case 5006:
                DataHolder player = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                onPlayerLoaded(player);
                break;
            case 5007:
                DataHolder result = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                onResultLoaded(result);
                break;
            case 5008:
                DataHolder metadata = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                onMetadataLoaded(metadata);
                break;
            case 5009:
                // Codes 5009, 5010 and 5011 each read one DataHolder and discard it. The
                // transaction is still acknowledged with writeNoException and true, but no
                // GamesCallbacks method is called.
                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                break;
            case 5010:
                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                break;
            case 5011:
                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                break;
            case 6001:
                // Codes 6001 and 6002 carry a single string, which is read and dropped before the
                // consumption check.
                data.readString();
                ParcelHelper.checkDataConsumed(data);
                break;
            case 6002:
                data.readString();
                ParcelHelper.checkDataConsumed(data);
                break;
            // 5012 to 5015 share the outer default with every unlisted code. None of the later
            // tiers lists them, so 5013, for example, passes through each nested default down to
            // the last one, and the method returns false just as it does for an unknown code such
            // as 99999.
            case 5012:
            case 5013:
            case 5014:
            case 5015:
            default:
                // Second tier, codes 5016 to 5040. Like every nested tier, it is reached only
                // after the switches above it missed, and its own default passes the code on to
                // the next tier.
                switch (code) {
                    case 5016:
                        // 5016 reads nothing from data and calls onSignedOut straight away. It is
                        // the only listener call here that is not preceded by checkDataConsumed.
                        onSignedOut();
                        break;
                    case 5017:
                        // 5017, 5018, 5019, 5021 to 5025, 5035, 5037, 5038 and 5039 each read one
                        // DataHolder and drop it.
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5018:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5019:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5020:
                        // 5020 has the int-then-string shape of 5001, read and ignored.
                        data.readInt();
                        data.readString();
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5021:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5022:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5023:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5024:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5025:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5026:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        // 5026 to 5031 read a DataHolder followed by a string array created from
                        // the parcel, and both are dropped. The holder must be read first, because
                        // the array data follows it in the parcel.
                        data.createStringArray();
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5027:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        data.createStringArray();
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5028:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        data.createStringArray();
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5029:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        data.createStringArray();
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5030:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        data.createStringArray();
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5031:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        data.createStringArray();
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5032:
                        // 5032 is the only code whose parcelable is built with
                        // CaptureState.CREATOR. The object is read and then discarded.
                        ParcelHelper.createParcelable(data, CaptureState.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5033:
                        // 5033 reads two ints and then a string, three positional values in that
                        // order.
                        data.readInt();
                        data.readInt();
                        data.readString();
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5034:
                        data.readInt();
                        data.readString();
                        // 5034 reads an int, a string and a boolean, all discarded. The boolean is
                        // decoded by ParcelHelper.readBoolean rather than by a Parcel method.
                        ParcelHelper.readBoolean(data);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5035:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5036:
                        // 5036 and 5040 carry only an int.
                        data.readInt();
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5037:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5038:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5039:
                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    case 5040:
                        data.readInt();
                        ParcelHelper.checkDataConsumed(data);
                        break;
                    default:
                        switch (code) {
                            case 8001:
                                // Third tier: the 8001 to 8010 band plus 9001. Only 8001 reaches a
                                // listener, passing its DataHolder to onAchievementsLoaded; the
                                // other codes in this tier only read their arguments.
                                DataHolder achievements = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                ParcelHelper.checkDataConsumed(data);
                                onAchievementsLoaded(achievements);
                                break;
                            case 8002:
                                // 8002 reads an int and then a Bundle built with Bundle.CREATOR.
                                // Codes 10005, 11001, 12015 and 20020 read the same pair in the
                                // same order and likewise drop it.
                                data.readInt();
                                ParcelHelper.createParcelable(data, Bundle.CREATOR);
                                ParcelHelper.checkDataConsumed(data);
                                break;
                            case 8003:
                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                ParcelHelper.checkDataConsumed(data);
                                break;
                            case 8004:
                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                ParcelHelper.checkDataConsumed(data);
                                break;
                            case 8005:
                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                ParcelHelper.checkDataConsumed(data);
                                break;
                            case 8006:
                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                ParcelHelper.checkDataConsumed(data);
                                break;
                            case 8007:
                                // 8007 has the int-then-string shape of 5001 and 5020, read and
                                // ignored; 8009 and 8010 carry one string each.
                                data.readInt();
                                data.readString();
                                ParcelHelper.checkDataConsumed(data);
                                break;
                            case 8008:
                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                ParcelHelper.checkDataConsumed(data);
                                break;
                            case 8009:
                                data.readString();
                                ParcelHelper.checkDataConsumed(data);
                                break;
                            case 8010:
                                data.readString();
                                ParcelHelper.checkDataConsumed(data);
                                break;
                            case 9001:
                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                ParcelHelper.checkDataConsumed(data);
                                break;
                            default:
                                switch (code) {
                                    case 10001:
                                        // Fourth tier: 10001 to 10006 and 11001. No case in this
                                        // tier calls a listener. 10002 reads a string, and the
                                        // others read a DataHolder or the int and Bundle pair.
                                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                        ParcelHelper.checkDataConsumed(data);
                                        break;
                                    case 10002:
                                        data.readString();
                                        ParcelHelper.checkDataConsumed(data);
                                        break;
                                    case 10003:
                                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                        ParcelHelper.checkDataConsumed(data);
                                        break;
                                    case 10004:
                                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                        ParcelHelper.checkDataConsumed(data);
                                        break;
                                    case 10005:
                                        data.readInt();
                                        ParcelHelper.createParcelable(data, Bundle.CREATOR);
                                        ParcelHelper.checkDataConsumed(data);
                                        break;
                                    case 10006:
                                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                        ParcelHelper.checkDataConsumed(data);
                                        break;
                                    case 11001:
                                        data.readInt();
                                        ParcelHelper.createParcelable(data, Bundle.CREATOR);
                                        ParcelHelper.checkDataConsumed(data);
                                        break;
                                    default:
                                        switch (code) {
                                            case 12001:
                                                // Fifth tier: 12001 to 12008. 12001 passes its
                                                // DataHolder to onSnapshotLoaded. 12002 and 12003
                                                // are not listed here or in any later tier, so they
                                                // fall through every remaining default and return
                                                // false.
                                                DataHolder snapshot = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                ParcelHelper.checkDataConsumed(data);
                                                onSnapshotLoaded(snapshot);
                                                break;
                                            case 12004:
                                                DataHolder roomData = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                // 12004 reads a DataHolder and then a
                                                // MultiplayerEntity built with its own CREATOR, and
                                                // passes both to onRoomDataChanged in that order.
                                                MultiplayerEntity roomEntity = (MultiplayerEntity) ParcelHelper.createParcelable(data, MultiplayerEntity.CREATOR);
                                                ParcelHelper.checkDataConsumed(data);
                                                onRoomDataChanged(roomData, roomEntity);
                                                break;
                                            case 12005:
                                                // 12005 forwards its DataHolder to onQuestLoaded,
                                                // while 12006 to 12008 read a DataHolder and drop
                                                // it.
                                                DataHolder quest = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                ParcelHelper.checkDataConsumed(data);
                                                onQuestLoaded(quest);
                                                break;
                                            case 12006:
                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                ParcelHelper.checkDataConsumed(data);
                                                break;
                                            case 12007:
                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                ParcelHelper.checkDataConsumed(data);
                                                break;
                                            case 12008:
                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                ParcelHelper.checkDataConsumed(data);
                                                break;
                                            default:
                                                switch (code) {
                                                    case 12011:
                                                        // Trace for 12011: the outer switch misses it, and
                                                        // so do the tiers for 5016 to 5040, 8001 to 9001,
                                                        // 10001 to 11001 and 12001 to 12008. This tier
                                                        // matches it, reads the status int and then the
                                                        // message string, and forwards both to
                                                        // onStatusMessage before the reply is written.
                                                        int statusCode = data.readInt();
                                                        String statusMessage = data.readString();
                                                        ParcelHelper.checkDataConsumed(data);
                                                        onStatusMessage(statusCode, statusMessage);
                                                        break;
                                                    case 12012:
                                                        // 12012 passes its single DataHolder to
                                                        // onLeaderboardLoaded after the consumption check.
                                                        DataHolder leaderboard = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                        ParcelHelper.checkDataConsumed(data);
                                                        onLeaderboardLoaded(leaderboard);
                                                        break;
                                                    // 12016 is listed ahead of 12014 and 12015, but a
                                                    // switch matches by value, so the order of the cases
                                                    // has no effect. 12013 has no case in any tier and
                                                    // returns false.
                                                    case 12016:
                                                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                        ParcelHelper.checkDataConsumed(data);
                                                        break;
                                                    case 12014:
                                                        ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                        ParcelHelper.checkDataConsumed(data);
                                                        break;
                                                    case 12015:
                                                        data.readInt();
                                                        ParcelHelper.createParcelable(data, Bundle.CREATOR);
                                                        ParcelHelper.checkDataConsumed(data);
                                                        break;
                                                    case 12017:
                                                        // 12017 reads five values in a fixed order: a
                                                        // DataHolder, a string, then three MultiplayerEntity
                                                        // objects. The entities reach onMultiplayerUpdate in
                                                        // the order they were read, so the first entity in
                                                        // the parcel becomes firstEntity.
                                                        DataHolder update = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                        String updateId = data.readString();
                                                        MultiplayerEntity firstEntity = (MultiplayerEntity) ParcelHelper.createParcelable(data, MultiplayerEntity.CREATOR);
                                                        MultiplayerEntity secondEntity = (MultiplayerEntity) ParcelHelper.createParcelable(data, MultiplayerEntity.CREATOR);
                                                        MultiplayerEntity thirdEntity = (MultiplayerEntity) ParcelHelper.createParcelable(data, MultiplayerEntity.CREATOR);
                                                        ParcelHelper.checkDataConsumed(data);
                                                        onMultiplayerUpdate(update, updateId, firstEntity, secondEntity, thirdEntity);
                                                        break;
                                                    default:
                                                        switch (code) {
                                                            case 13001:
                                                                // This tier holds 13001, which reads a DataHolder,
                                                                // 13002, which reads an int, and 14001.
                                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                                ParcelHelper.checkDataConsumed(data);
                                                                break;
                                                            case 13002:
                                                                data.readInt();
                                                                ParcelHelper.checkDataConsumed(data);
                                                                break;
                                                            case 14001:
                                                                // 14001 reads an array of DataHolders with
                                                                // Parcel.createTypedArray, which decodes a length
                                                                // followed by that many elements, instead of going
                                                                // through ParcelHelper.
                                                                data.createTypedArray(DataHolder.CREATOR);
                                                                ParcelHelper.checkDataConsumed(data);
                                                                break;
                                                            default:
                                                                switch (code) {
                                                                    case 15001:
                                                                        // 15001 forwards its single DataHolder to
                                                                        // onDataLoaded. 17002, the other code in this tier,
                                                                        // carries only an int.
                                                                        DataHolder loaded = (DataHolder) ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                                        ParcelHelper.checkDataConsumed(data);
                                                                        onDataLoaded(loaded);
                                                                        break;
                                                                    case 17002:
                                                                        data.readInt();
                                                                        ParcelHelper.checkDataConsumed(data);
                                                                        break;
                                                                    default:
                                                                        switch (code) {
                                                                            case 19001:
                                                                                data.readInt();
                                                                                // 19001 reads an int and then a parcelable built
                                                                                // with MatchEntity.CREATOR, the only place that
                                                                                // creator is used in this method.
                                                                                ParcelHelper.createParcelable(data, MatchEntity.CREATOR);
                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                break;

                                                                            case 19002:
                                                                                data.readInt();
                                                                                // 19002 reads an int followed by a boolean decoded
                                                                                // through ParcelHelper.readBoolean.
                                                                                ParcelHelper.readBoolean(data);
                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                break;

                                                                            default:
                                                                                switch (code) {
                                                                                    case 19008:
                                                                                        // 19008, 19009 and 19010 each carry one int. Codes
                                                                                        // 19003 to 19007 have no case in any tier and return
                                                                                        // false.
                                                                                        data.readInt();
                                                                                        ParcelHelper.checkDataConsumed(data);
                                                                                        break;
                                                                                    case 19009:
                                                                                        data.readInt();
                                                                                        ParcelHelper.checkDataConsumed(data);
                                                                                        break;
                                                                                    case 19010:
                                                                                        data.readInt();
                                                                                        ParcelHelper.checkDataConsumed(data);
                                                                                        break;
                                                                                    default:
                                                                                        switch (code) {
                                                                                            case 20001:
                                                                                                // This tier holds 20001 to 20009, 20012, 20019,
                                                                                                // 20020 and 23001 to 23005, and none of them calls a
                                                                                                // listener. 20010 and 20011 appear in no tier and
                                                                                                // return false.
                                                                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 20002:
                                                                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 20003:
                                                                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 20004:
                                                                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 20005:
                                                                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 20006:
                                                                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 20007:
                                                                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 20008:
                                                                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 20009:
                                                                                                ParcelHelper.createParcelable(data, DataHolder.CREATOR);
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 20012:
                                                                                                // 20012 builds a Status with Status.CREATOR and
                                                                                                // drops it, unlike 25003, which forwards its Status
                                                                                                // to a listener.
                                                                                                ParcelHelper.createParcelable(data, Status.CREATOR);
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 20019:
                                                                                                data.readInt();
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 20020:
                                                                                                data.readInt();
                                                                                                ParcelHelper.createParcelable(data, Bundle.CREATOR);
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 23001:
                                                                                                // 23001 to 23005 each read one int; 20019 has the
                                                                                                // same single-int shape.
                                                                                                data.readInt();
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 23002:
                                                                                                data.readInt();
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 23003:
                                                                                                data.readInt();
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 23004:
                                                                                                data.readInt();
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            case 23005:
                                                                                                data.readInt();
                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                break;
                                                                                            default:
                                                                                                switch (code) {
                                                                                                    case 24002:
                                                                                                        // 24002 is the only case in its switch and reads one
                                                                                                        // boolean.
                                                                                                        ParcelHelper.readBoolean(data);
                                                                                                        ParcelHelper.checkDataConsumed(data);
                                                                                                        break;
                                                                                                    default:
                                                                                                        switch (code) {
                                                                                                            case 25002:
                                                                                                                data.readString();
                                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                                break;
                                                                                                            case 25003:
                                                                                                                // 25003 reads a Status and then a string and
                                                                                                                // forwards both to onStatusWithMessage. 25004 reads
                                                                                                                // a Status on its own and drops it, and 25002 reads
                                                                                                                // a single string.
                                                                                                                Status status = (Status) ParcelHelper.createParcelable(data, Status.CREATOR);
                                                                                                                String message = data.readString();
                                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                                onStatusWithMessage(status, message);
                                                                                                                break;
                                                                                                            case 25004:
                                                                                                                ParcelHelper.createParcelable(data, Status.CREATOR);
                                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                                break;
                                                                                                            case 25005:
                                                                                                                data.readInt();
                                                                                                                // 25005 reads an int followed by a RefreshInfo
                                                                                                                // parcelable; 25006 reads only an int.
                                                                                                                ParcelHelper.createParcelable(data, RefreshInfo.CREATOR);
                                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                                break;
                                                                                                            case 25006:
                                                                                                                data.readInt();
                                                                                                                ParcelHelper.checkDataConsumed(data);
                                                                                                                break;
                                                                                                            default:
                                                                                                                // Reached by every code that no tier lists, for
                                                                                                                // example 5013, 12002 or 99999. It returns before
                                                                                                                // writeNoException, so nothing is written to reply
                                                                                                                // and no listener has been called.
                                                                                                                return false;
                                                                                                        }
                                                                                                        // Leaves the 24002 switch once the last tier has
                                                                                                        // matched. Default is the last label of that switch,
                                                                                                        // so control would reach the same point without this
                                                                                                        // break.
                                                                                                        break;
                                                                                                }
                                                                                                // Leaves the 20001 to 23005 switch. The enclosing
                                                                                                // tiers have no break after their nested switch and
                                                                                                // simply end where their default blocks end.
                                                                                                break;
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
                // Ends the outer switch for every code that was matched in one of the nested
                // tiers; codes that reached return false never get here.
                break;
        }
        // Runs after the listener returns. If a listener throws, this line is skipped and the
        // exception leaves dispatchTransaction. writeNoException puts the no-exception marker that
        // Parcel.readException expects on the calling side at the start of reply. Nothing else
        // follows it, because no case produces a return value.
        reply.writeNoException();
        // True marks the code as matched, including codes whose arguments were only read and whose
        // transaction reached no listener.
        return true;
    }
}
