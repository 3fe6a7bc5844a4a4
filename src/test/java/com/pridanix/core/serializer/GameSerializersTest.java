/*
 * Round-trips every registered game message through the engine's Messenger stream format, to show
 * that GameSerializers writes and reads each one without loss. Each type's message is allocated by
 * its serializer and filled by reflection with distinct field values. It is then queued on one
 * messenger, written to a byte buffer, read back by a second messenger with fresh serializers, and
 * compared field by field. DnaMap is set up before the messages are built, since some of them
 * carry a DNA.
 */
package com.pridanix.core.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Move;
import com.pridanix.core.api.player.Recipes;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Step;

import fabrica.ge.data.Serializer;
import fabrica.ge.messenger.MessageReceived;
import fabrica.ge.messenger.Messenger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GameSerializersTest {

	/** Opens the engine's stream write and read of queued messages. */
	static class Pipe extends Messenger {
		Pipe() {
			setSerializers(new GameSerializers());
		}

		void writeTo(DataOutputStream out) throws IOException {
			write(out);
		}

		MessageReceived readFrom(DataInputStream in) throws IOException {
			return read(in);
		}
	}

	/** Queues the messages on one messenger, writes them out and reads them with another. */
	static List<MessageReceived> sendAndReceive(List<Integer> types, List<Object> messages) throws IOException {
		Pipe sender = new Pipe();
		for (int i = 0; i < types.size(); i++) {
			sender.send(types.get(i), messages.get(i));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// write is called once per queued message, each call taking one message from the queue.
		// The reads mirror this with one read per message, in the order the messages were queued.
		for (int i = 0; i < types.size(); i++) {
			sender.writeTo(out);
		}
		Pipe receiver = new Pipe();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		List<MessageReceived> received = new ArrayList<MessageReceived>();
		for (int i = 0; i < types.size(); i++) {
			received.add(receiver.readFrom(in));
		}
		return received;
	}

	/** Gives every public number, flag and text field its own value, counting from 1. */
	static void fill(Object o) throws IllegalAccessException {
		int n = 0;
		for (Field f : o.getClass().getFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0) continue;
			Class<?> t = f.getType();
			// n counts every public instance field, including those of other types that are left
			// alone, so a value tracks the field's position. With fields int a, Dna d, short b, a
			// gets 1 and b gets 3. Floats get n + 0.5, so the fraction must survive the trip too.
			n++;
			if (t == int.class) f.setInt(o, n);
			else if (t == short.class) f.setShort(o, (short) n);
			else if (t == byte.class) f.setByte(o, (byte) n);
			else if (t == long.class) f.setLong(o, n);
			else if (t == float.class) f.setFloat(o, n + 0.5f);
			else if (t == boolean.class) f.setBoolean(o, true);
			else if (t == String.class) f.set(o, "text" + n);
		}
	}

	static void assertFieldsEqual(String where, Object expected, Object actual) throws IllegalAccessException {
		// The same reference, or two nulls, counts as equal without looking inside.
		if (expected == actual) return;
		// Nulls, boxed primitives and strings are compared with equals. Arrays are compared by
		// length, then element by element. Any other object must be of the same class and is
		// compared through each public instance field, recursing with a path such as type
		// 9.dna.name for failure messages.
		if (expected == null || actual == null || expected instanceof Number || expected instanceof Boolean
				|| expected instanceof String) {
			assertEquals(where, expected, actual);
		} else if (expected.getClass().isArray()) {
			assertEquals(where, Array.getLength(expected), Array.getLength(actual));
			for (int i = 0; i < Array.getLength(expected); i++) {
				assertFieldsEqual(where + "[" + i + "]", Array.get(expected, i), Array.get(actual, i));
			}
		} else {
			assertEquals(where, expected.getClass(), actual.getClass());
			for (Field f : expected.getClass().getFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					assertFieldsEqual(where + "." + f.getName(), f.get(expected), f.get(actual));
				}
			}
		}
	}

	@Test
	public void everyGameMessageReadsBackEqual() throws Exception {
		// A DNA with id 1 is registered, so the DNA put on the messages below is known to DnaMap
		// when they are read back.
		DnaMap.init(false, null);
		Dna sea = new Dna();
		sea.id = 1;
		sea.name = "Sea";
		DnaMap.put(sea);
		GameSerializers serializers = new GameSerializers();
		List<Integer> types = new ArrayList<Integer>();
		List<Object> sent = new ArrayList<Object>();
		// Types 0 to 253 are tried, and a type whose get returns null has no serializer and is
		// skipped.
		for (int type = 0; type < 254; type++) {
			Serializer<?> serializer = serializers.get(type);
			if (serializer == null) continue;
			Object message = serializer.alloc();
			fill(message);
			// fill leaves object fields null, so the DNA, recipe ids and motion steps are set by
			// hand.
			if (message instanceof DnaState) ((DnaState) message).dna = sea;
			if (message instanceof Recipes) ((Recipes) message).dnas = new short[] { 1, 2 };
			if (message instanceof MotionState) {
				MotionState motion = (MotionState) message;
				// fill gave count its own number, so it is reset to 0 and the two adds below leave
				// exactly two steps.
				motion.count = 0;
				Step step = new Step();
				step.x = 1.5f;
				step.y = 2.5f;
				step.dna = sea;
				motion.add(step);
				motion.add(step);
			}
			types.add(type);
			sent.add(message);
		}
		// Guards against a registry without types 21 and 31, which the loop would otherwise skip
		// silently.
		assertTrue(types.contains(21) && types.contains(31));

		List<MessageReceived> received = sendAndReceive(types, sent);
		for (int i = 0; i < types.size(); i++) {
			assertEquals(types.get(i).intValue(), received.get(i).dataType);
			assertFieldsEqual("type " + types.get(i), sent.get(i), received.get(i).data);
		}
	}

	@Test
	public void twoQueuedMessagesOfOneTypeAreTwoObjects() throws Exception {
		List<Object> moves = new ArrayList<Object>();
		for (int x = 1; x <= 2; x++) {
			Move move = new Move();
			move.x = x;
			moves.add(move);
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(20);
		types.add(20);
		List<MessageReceived> received = sendAndReceive(types, moves);
		// Two Moves of type 20 must come back as separate objects holding x = 1 and x = 2. A
		// reader that refilled one shared object would fail these checks.
		assertNotSame(received.get(0).data, received.get(1).data);
		assertEquals(1, ((Move) received.get(0).data).x);
		assertEquals(2, ((Move) received.get(1).data).x);
	}
}
