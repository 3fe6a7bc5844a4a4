/*
 * Converts a Recipes message. writeContent emits id and crafterId as ints, then the dnas short
 * list, and readContent reads them back in the same order. size returns 0 because the list length
 * varies.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.player.Recipes;

import java.io.IOException;

public class RecipesSerializer extends Serializer<Recipes> {

    @Override
    public Recipes alloc() {
        return new Recipes();
    }

    @Override
    public void free(Recipes recipes) {

    }

    /**
     * The version is ignored, so one layout is read.
     */
    @Override
    protected void readContent(Recipes recipes, MessageInputStream data, int version) throws IOException {
        recipes.id = data.readInt();
        recipes.crafterId = data.readInt();
        // dnas is read last, after the two fixed ints. A field added after it would have to be
        // written after the list too.
        recipes.dnas = data.readShorts();
    }

    @Override
    protected int size() {
        // The dnas list varies in length, so no fixed size is given.
        return 0;
    }

    @Override
    protected void writeContent(Recipes recipes, MessageOutputStream data) throws IOException {
        data.writeInt(recipes.id);
        data.writeInt(recipes.crafterId);
        data.writeShorts(recipes.dnas);
    }
}
