package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.player.Recipes;

import java.nio.ByteBuffer;

public class RecipesSerializer extends Serializer<Recipes> {
    /**
     * The field is static, so every RecipesSerializer returns this same object.
     */
    static final Recipes DATA = new Recipes();

    @Override
    public Recipes alloc() {
        return DATA;
    }

    @Override
    public void free(Recipes recipes) {

    }

    @Override
    protected void readContent(Recipes recipes, ByteBuffer data) {
        recipes.id = data.getInt();
        recipes.crafterId = data.getInt();
        recipes.dnas = readShorts(data);
    }

    @Override
    protected int size() {
        // The dnas list varies in length, so no fixed size is given.
        return 0;
    }

    @Override
    protected void writeContent(Recipes recipes, ByteBuffer data) {
        data.putInt(recipes.id);
        data.putInt(recipes.crafterId);
        writeShorts(recipes.dnas, data);
    }
}
