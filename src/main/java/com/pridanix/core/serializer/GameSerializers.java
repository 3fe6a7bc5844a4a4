package com.pridanix.serializer;

import fabrica.ge.data.Serializers;
import com.pridanix.serializer.game.ActSerializer;
import com.pridanix.serializer.game.ChatSerializer;
import com.pridanix.serializer.game.CraftSerializer;
import com.pridanix.serializer.game.DnaSerializer;
import com.pridanix.serializer.game.DropSerializer;
import com.pridanix.serializer.game.EntityQuerySerializer;
import com.pridanix.serializer.game.EquipSerializer;
import com.pridanix.serializer.game.ModifySerializer;
import com.pridanix.serializer.game.MoveSerializer;
import com.pridanix.serializer.game.RecipesSerializer;
import com.pridanix.serializer.game.TerrainChunkSerializer;
import com.pridanix.serializer.game.TerrainQuerySerializer;
import com.pridanix.serializer.game.TransferSerializer;
import com.pridanix.serializer.game.WorldStateSerializer;
import com.pridanix.serializer.security.AccessDeniedSerializer;
import com.pridanix.serializer.security.JoinRequestSerializer;
import com.pridanix.serializer.security.JoinResponseSerializer;
import com.pridanix.serializer.security.LeaveSerializer;
import com.pridanix.serializer.security.PauseSerializer;
import com.pridanix.serializer.state.CharStateSerializer;
import com.pridanix.serializer.state.DnaStateSerializer;
import com.pridanix.serializer.state.LifeStateSerializer;
import com.pridanix.serializer.state.MotionStateSerializer;
import com.pridanix.serializer.state.PickStateSerializer;
import com.pridanix.serializer.state.PositionStateSerializer;

/**
 * Registers each serializer under a numeric key. Both sides must use the same number for the same
 * layout, so renumbering changes which serializer handles a key.
 */
public class GameSerializers extends Serializers {
    public GameSerializers() {
        add(0, new AccessDeniedSerializer());
        add(1, new JoinRequestSerializer());
        add(2, new LeaveSerializer());
        add(101, new PauseSerializer());
        add(3, new JoinResponseSerializer());
        add(4, new ChatSerializer());
        // Keys 4 and 100 both use the chat layout. Each gets its own instance.
        add(100, new ChatSerializer());
        add(5, new DnaSerializer());
        add(6, new TerrainQuerySerializer());
        add(7, new TerrainChunkSerializer());
        add(8, new EntityQuerySerializer());
        add(9, new DnaStateSerializer());
        add(10, new CharStateSerializer());
        add(11, new PositionStateSerializer());
        add(12, new MotionStateSerializer());
        add(13, new LifeStateSerializer());
        add(14, new PickStateSerializer());
        add(20, new MoveSerializer());
        add(21, new ActSerializer());
        // Key 29 is added out of numeric order. Keys are not contiguous: 15 and 17–19 are not
        // registered here.
        add(29, new ModifySerializer());
        add(22, new RecipesSerializer());
        add(23, new CraftSerializer());
        add(24, new EquipSerializer());
        add(25, new DropSerializer());
        // Keys 25, 26 and 28 each get a separate DropSerializer, so each key has its own reused
        // Drop object.
        add(26, new DropSerializer());
        add(27, new TransferSerializer());
        add(28, new DropSerializer());
        add(16, new WorldStateSerializer());
    }
}
