package com.pridanix.client.dispatcher.dna;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;

public class DnaDispatcher implements Dispatcher<Dna> {

	@Override
	public void dispatch(Messenger messenger, int channel, final Dna dna) {
		// Each received Dna is stored in the shared DnaMap.
		DnaMap.put(dna);
	}
}
