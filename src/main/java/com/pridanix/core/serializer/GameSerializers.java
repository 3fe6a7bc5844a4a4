/*
 * Builds the game's serializer table. The constructor pairs fixed integer keys with serializer
 * instances through the inherited add method of fabrica.ge.data.Serializers, covering security
 * handshakes, chat, entity state, player actions and world state. Each key gets its own new
 * serializer object, even where the same class appears under several keys. The class keeps no
 * fields of its own.
 */
package com.pridanix.core.serializer;

import fabrica.ge.data.Serializers;
import com.pridanix.core.serializer.game.ActSerializer;
import com.pridanix.core.serializer.game.ChatSerializer;
import com.pridanix.core.serializer.game.CraftSerializer;
import com.pridanix.core.serializer.game.CreditSerializer;
import com.pridanix.core.serializer.game.DropSerializer;
import com.pridanix.core.serializer.game.EntityQuerySerializer;
import com.pridanix.core.serializer.game.EquipSerializer;
import com.pridanix.core.serializer.game.ModifySerializer;
import com.pridanix.core.serializer.game.MoveSerializer;
import com.pridanix.core.serializer.game.RecipesSerializer;
import com.pridanix.core.serializer.game.TransferSerializer;
import com.pridanix.core.serializer.game.WorldStateSerializer;
import com.pridanix.core.serializer.security.AccessDeniedSerializer;
import com.pridanix.core.serializer.security.JoinRequestSerializer;
import com.pridanix.core.serializer.security.JoinResponseSerializer;
import com.pridanix.core.serializer.security.LeaveSerializer;
import com.pridanix.core.serializer.security.PauseSerializer;
import com.pridanix.core.serializer.state.CharStateSerializer;
import com.pridanix.core.serializer.state.DnaStateSerializer;
import com.pridanix.core.serializer.state.LifeStateSerializer;
import com.pridanix.core.serializer.state.MotionStateSerializer;
import com.pridanix.core.serializer.state.PickStateSerializer;
import com.pridanix.core.serializer.state.PositionStateSerializer;

public class GameSerializers extends Serializers {
    /**
     * All registration happens here in one pass, so every new GameSerializers instance carries the
     * full set of keys.
     */
    public GameSerializers() {
        add(0, new AccessDeniedSerializer());
        add(1, new JoinRequestSerializer());
        add(2, new LeaveSerializer());
        // Key 101 is added among the security keys, between 2 and 3, rather than in numeric order.
        add(101, new PauseSerializer());
        add(3, new JoinResponseSerializer());
        add(4, new ChatSerializer());
        // ChatSerializer is registered twice, under keys 4 and 100, as two distinct instances.
        add(100, new ChatSerializer());
        // DNAs (5) and terrain (6, 7) are no longer sent: both sides load dna.dat and the .terrain
        // file.
        add(8, new EntityQuerySerializer());
        // Keys 9 to 14 form one contiguous block of state serializers, one class per key.
        add(9, new DnaStateSerializer());
        add(10, new CharStateSerializer());
        add(11, new PositionStateSerializer());
        add(12, new MotionStateSerializer());
        add(13, new LifeStateSerializer());
        add(14, new PickStateSerializer());
        add(20, new MoveSerializer());
        add(21, new ActSerializer());
        // Key 29 is added out of numeric order. Keys are not contiguous: 5-7, 15, 17–19 and 30
        // are not registered here.
        add(29, new ModifySerializer());
        add(22, new RecipesSerializer());
        add(23, new CraftSerializer());
        add(24, new EquipSerializer());
        add(25, new DropSerializer());
        // Keys 25, 26 and 28 each get a separate DropSerializer.
        add(26, new DropSerializer());
        add(27, new TransferSerializer());
        add(28, new DropSerializer());
        // WorldStateSerializer takes key 16, which lies below the action keys from 20 upward, yet
        // it is registered near the end.
        add(16, new WorldStateSerializer());
        // Apart from 100 and 101, key 31 is the highest key registered.
        add(31, new CreditSerializer());
    }
}
