/*
 * Message dispatcher that stores every received Dna in the shared static DnaMap.
 */
package com.pridanix.client.dispatcher.dna;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.api.dna.Dna;

public class DnaDispatcher implements Dispatcher<Dna> {

	@Override
	public void dispatch(Messenger messenger, int channel, final Dna dna) {
		DnaMap.put(dna);
	}
}
