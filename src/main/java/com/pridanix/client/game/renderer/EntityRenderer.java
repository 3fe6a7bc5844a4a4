/*
 * Draws every visible entity once per frame as textured quads in a single mesh call. render()
 * empties EntityRendererData and walks the layers in order, appending each layer's entities.
 * Before a layer's own entities it can append extra quads: the target arrow's shadow before layer
 * 0, the pulsing selection marker before layer 3, and the bobbing target arrow before layer 8. A
 * dropped crafting item comes after all layers. The vertices are then uploaded to a mesh, which is
 * rebuilt whenever the data's capacity grows, and drawn with the entity shader.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.util.ShaderReader;

public class EntityRenderer implements Disposable {
	private static final float WHITE = Color.WHITE.toFloatBits();

	private Mesh mesh;
	private final ShaderProgram shader;
	private EntityRendererData data;

	/**
	 * Seconds accumulated while something is selected; drives the pulse of the selection marker.
	 */
	private float selectionTime;
	/**
	 * Reused entity, moved onto the selected entity each frame.
	 */
	private final Entity selection = new Entity();

	private final Entity targetArrow;
	private float targetArrowTime;

	public EntityRenderer() {
		selection.active = true;
		selection.scale.set(1, 1);
		selection.setColor(1, 1, 1, 1);
		selection.sprite = EntityAssets.selection;

		targetArrow = new Entity();
		targetArrow.active = true;
		targetArrow.scale.set(0.5f, 0.5f);
		targetArrow.setColor(1, 1, 1, 0.6f);
		targetArrow.sprite = EntityAssets.targetArrow;

		data = new EntityRendererData(C.lights);

		String vert = ShaderReader.readFromAssets("entity.vs");
		String frag = ShaderReader.readFromAssets("entity.fs");

		shader = new ShaderProgram(vert, frag);
		// Fails fast if the shader doesn't compile, putting the shader log in the message.
		if (!shader.isCompiled())
			throw new IllegalArgumentException("couldn't compile shader: " + shader.getLog());
	}

	@Override
	public void dispose () {
		shader.dispose();
		mesh = C.dispose(mesh);
	}

	public void render(Array<Entity>[] layers) {
		data.reset();

		// The arrow shows only while the player has a path and moves faster than 0.1.
		boolean drawTargetArrow = C.player != null
			&& C.player.path != null
			&& C.player.velocity > 0.1f;

		for (int i = 0; i < layers.length; i ++) {

			// draw target arrow
			if (drawTargetArrow) {
				// Drawn ahead of layer 0's entities, so the shadow lies under everything.
				if (i == 0) {

					targetArrow.pos.x = C.player.path.finalDestinationX;
					targetArrow.pos.y = C.player.path.finalDestinationY;

					// shadow under the target arrow
					data.draw(targetArrow, EntityAssets.shadow, WHITE);
				} else if (i == 8) {
					targetArrowTime += Gdx.graphics.getDeltaTime();

					// The offset swings between 0.2 and 0.6 with a period of half a second, moving
					// the arrow diagonally away from the destination.
					float offset = 0.4f + MathUtils.sin(targetArrowTime * MathUtils.PI * 4) * 0.2f;
					targetArrow.pos.x = C.player.path.finalDestinationX + offset;
					targetArrow.pos.y = C.player.path.finalDestinationY - offset;

					data.draw(targetArrow, targetArrow.sprite, targetArrow.color.toFloatBits());
				}
			}

			// Drawn before layer 3's entities so the selected entity covers it; alpha pulses
			// between 0.2 and 1.0 with a period of one third of a second.
			if (i == 3 && C.selected != null) {

				Entity e = C.selected;

				selectionTime += Gdx.graphics.getDeltaTime();

				selection.scale.set(Math.abs(e.scale.x) + 0.1f, Math.abs(e.scale.y) + 0.1f);
				selection.pos.x = e.pos.x;
				selection.pos.y = e.pos.y;
				selection.color.set(1, 1, 1, 0.6f + MathUtils.sin(selectionTime * MathUtils.PI * 6) * 0.4f);

				data.draw(selection, selection.sprite, selection.color.toFloatBits());
			}

			data.draw(layers[i], i);
		}

		// Appended after all layers, so a dropped crafting item draws on top.
		if (C.crafting != null && C.crafting.dropping) {
			data.draw(C.crafting, C.crafting.sprite, WHITE);
		}

		if (data.count == 0) {
			return;
		}

		// The mesh is rebuilt only when capacity grows; indices follow a fixed pattern and are
		// uploaded only then.
		if (data.capacityChanged) {
			data.capacityChanged = false;
			mesh = new Mesh(false, data.maxVertices, data.maxIndices,
				new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
				new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, "a_color"),
				new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord"));

			mesh.setIndices(data.indices);
		}

		// Uploads only the floats written this frame.
		mesh.setVertices(data.vertices, 0, data.length);

		GL20 gl = Gdx.gl;
		gl.glDepthMask(false);
		gl.glEnable(GL20.GL_BLEND);
		gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		EntityAssets.texture.bind(0);

		shader.begin();
		shader.setUniformi("u_texture", 0);
		shader.setUniformf("desaturation", C.environment.desaturation);
		shader.setUniformMatrix("u_projectionViewMatrix", C.hud.camera.combined);
		// Six indices per quad, so count quads use count * 6 indices.
		mesh.render(shader, GL20.GL_TRIANGLES, 0, data.count * data.indexSize);
		shader.end();

		gl.glDepthMask(true);
		gl.glDisable(GL20.GL_BLEND);

		gl.glActiveTexture(GL20.GL_TEXTURE0);

		System.currentTimeMillis();
	}
}
