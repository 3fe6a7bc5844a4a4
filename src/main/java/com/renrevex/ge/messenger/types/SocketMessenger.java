/*
 * Shared framing over a non-blocking SocketChannel, with incoming bytes collected in a 4 KB input
 * buffer and outgoing bytes in a 40 KB output buffer. read pulls whatever data is available and
 * decodes messages, taking the first byte as the type number. The matching Serializer decodes each
 * message, which is then dispatched, and afterwards read writes any pending output. send
 * serializes into the output buffer and writes immediately when connected, keeping any unsent
 * bytes for later. Subclasses decide how to react to a lost link through onConnectionProblem and
 * onConnectionRequired.
 */
package com.renrevex.ge.messenger.types;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Serializer;
import com.renrevex.ge.messenger.MessageNotFoundException;
import com.renrevex.ge.messenger.Messenger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Socket messenger allows remote communications
 */
public abstract class SocketMessenger extends Messenger {
	private final ByteBuffer input = ByteBuffer.allocateDirect(4096);
	private final ByteBuffer output = ByteBuffer.allocateDirect(4096 * 10);
	SocketChannel socketChannel;
	private boolean needsFlush;

	private void read(final ByteBuffer input) throws MessageNotFoundException {
		int repeated = 0;
		// Decoding goes on while at least two bytes are buffered, taking the type from index 0;
		// when canRead is false the pass ends and the bytes wait for the next read.
		while (input.position() > 1) {
			final int dataType = input.get(0) & 0xFF;
			// The type byte is read unsigned, so values above 127 keep their value.
			final Serializer serializer = serializerFor(dataType);
			if (serializer == null) {
				// This exception and a rethrown underflow both reach the catch in read(), which
				// clears the input and calls onConnectionProblem.
				throw new MessageNotFoundException("Socket Messenger cannote read data type " + dataType);
			}
			
			final int pos = input.position();
			final int rem = input.remaining();
			
			if (serializer.canRead(input)) {
				try {
					final Object data = serializer.alloc();
					serializer.read(data, input);
					dispatch(serializer.dataType, data);
					serializer.free(data);
					repeated++;
				} catch (BufferUnderflowException e) {
					Ge.log.e(getClass() + " BufferUnderflowException - DataType: " + dataType + " pos:" + input.position() + "/" + pos + " remaining:" + input.remaining() + "/" + rem + " repeated: " + repeated + " required:" + serializer.requiredSize);
					throw e;
				}
			} else {
				break;
			}
		}
	}

	/**
	 * A type beyond the serializer table becomes null here, so it is reported as
	 * MessageNotFoundException.
	 */
	private Serializer serializerFor(int dataType) {
		try {
			return serializers.get(dataType);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	protected abstract void onConnectionProblem(Exception e);

	protected abstract void onConnectionRequired();

	/**
	 * Read messages
	 */
	public void read() {
		if (socketChannel == null || !socketChannel.isConnected()) {
			((Buffer) input).clear();
			onConnectionRequired();
			return;
		}
		try {
			final int count = socketChannel.read(input);
			if (count > 0) {
				read(input);
			} else if (count < 0) {
				((Buffer) input).clear();
				socketChannel.close();
				onConnectionRequired();
				return;
			}

			// Synchronized because send locks the same object and shares output and needsFlush
			// with this block.
			synchronized (this) {
				if (needsFlush) {
					needsFlush = false;
					((Buffer) output).flip();
					socketChannel.write(output);
					// compact moves the unwritten bytes to the front: if 100 are queued and 60
					// written, position becomes 40 and needsFlush stays true.
					output.compact();
					needsFlush = output.position() > 0;
				}
			}
		} catch (Exception e) {
			((Buffer) input).clear();
			onConnectionProblem(e);
		}
	}

	@Override public synchronized void send(int dataType, Object data) {
		// Unlike serializerFor, nothing catches a bad type here.
		final Serializer serializer = serializers.get(dataType);
		try {
			serializer.write(data, output);
		} catch (BufferOverflowException e) {
			if (socketChannel != null && socketChannel.isConnected()) {
				Ge.log.v("SocketMessenger Unable to send data (BufferOverflowException) - data type: " + dataType);
			}
			((Buffer) output).clear();
			onConnectionProblem(e);
			return;
		}
		if (socketChannel == null || !socketChannel.isConnected()) {
			// The bytes stay queued, and a read after reconnecting writes them.
			needsFlush = true;
			onConnectionRequired();
			return;
		}
		
		try {
			needsFlush = false;
			((Buffer) output).flip();
			socketChannel.write(output);
			output.compact();
			needsFlush = output.position() > 0;
		} catch (IOException e) {
			onConnectionProblem(e);
		}
	}
}
