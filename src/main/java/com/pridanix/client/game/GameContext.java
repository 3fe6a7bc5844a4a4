/*
 * Builds the client's gameplay tables from C.gameXML at construction, in this order: particle
 * controllers, footstep effects, the Environment, equipment frames, and per-item entity
 * controllers. The entity controllers are stored in an array indexed by DNA id. If any loader
 * throws, the error goes to C.events.onDeviceError and the later loaders are skipped, but the
 * fallback static controller is still created. The lookup methods return the mapped controller or
 * icon for a Dna or Entity, logging and using that fallback when nothing is mapped.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.client.C;
import com.pridanix.client.controller.CastController;
import com.pridanix.client.controller.CharEntityController;
import com.pridanix.client.controller.ContainerController;
import com.pridanix.client.controller.DynamicController;
import com.pridanix.client.controller.Effect;
import com.pridanix.client.controller.Emission;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.controller.FlyerController;
import com.pridanix.client.controller.PlayerEntityController;
import com.pridanix.client.controller.StaticController;
import com.pridanix.client.controller.StaticRotatedController;
import com.pridanix.client.controller.StaticTriggerController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.particle.ParticleController;
import com.pridanix.client.particle.Particles;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Reaction;

import fabrica.ge.Ge;

import java.util.HashMap;
import java.util.Map;

public class GameContext {

	/**
	 * Keyed by the Dna resolved from each <footsteps> entry's dna name; names DnaMap does not know
	 * are logged and left out.
	 */
	public Map<Dna, Effect> footsteps = new HashMap<Dna, Effect>();

	/** maps EntityController by DNA id */
	public EntityController[] entitiyControllers = new EntityController[2000];

	/**
	 * Every lookup returns this when no controller is mapped. It is set up after the XML loaders,
	 * so it exists even when they fail.
	 */
	public StaticController fallbackController;
	public Map<String, Sprite[][]> equip;

	public GameContext() {
		try {
			XmlReader.Element element = C.gameXML;
			loadParticles(element);
			loadFootSteps(element);
			loadEnvironment(element);
			loadEquipments(element);
			loadItems(element);
		} catch (Throwable e) {
			Ge.log.e("Unable to read game xml", e);
			e.printStackTrace();
			C.events.onDeviceError(
					"Unable to load assets, please try reinstalling", e);
		}

		fallbackController = new StaticController();
		// Arguments follow the same order as the setup call in loadItems, so 900, 100, 50 are x, y
		// and size, and 5 is the layer value.
		fallbackController.setup(900, 100, 50, 1f, 1f, 1f, 1f, 1f, 5, 450, 50,
				1, 0f, true, false, 0f, 0f, 450, 50, false, 0, 0, true, false,
				null);

	}

	/**
	 * Reads the children of &lt;environment&gt; with their "on", "sounds"
	 * and "music" attributes.
	 */
	private void loadEnvironment(XmlReader.Element element) {
		// A new Environment is assigned to C.environment before filling, so emissions from an
		// earlier load are not kept.
		XmlReader.Element env = element.getChildByName("environment");
		C.environment = new Environment();
		for (int i = 0; i < env.getChildCount(); i++) {
			XmlReader.Element e = env.getChild(i);

			// "on" has no default, so a child without it makes getAttribute throw and aborts the
			// whole load.
			String on = e.getAttribute("on");
			String sounds = e.getAttribute("sounds", null);
			String music = e.getAttribute("music", null);

			C.environment.addEmission(on, sounds, music);
		}
	}

	private void loadEquipments(XmlReader.Element element) {
		equip = new HashMap<String, Sprite[][]>();
		XmlReader.Element equipments = element.getChildByName("equipments");

		for (int i = 0; i < equipments.getChildCount(); i++) {
			XmlReader.Element e = equipments.getChild(i);

			Sprite[][] frames = EntityAssets.charFrames(
					e.getIntAttribute("x", 0), e.getIntAttribute("y", 0),
					4, e.getIntAttribute("size", 64));

			equip.put(e.getAttribute("dna"), frames);
		}
	}

	private void loadFootSteps(XmlReader.Element element) {
		XmlReader.Element footsteps = element.getChildByName("footsteps");

		for (int i = 0; i < footsteps.getChildCount(); i++) {
			XmlReader.Element e = footsteps.getChild(i);

			String dna = e.getAttribute("dna");

			Effect effect = new Effect(e.getAttribute("sounds", null),
					e.getAttribute("particles", null), 0, 0);

			Dna item = DnaMap.get(dna);

			if (item == null) {
				Ge.log.e("Unable to find DNA with name " + dna
						+ " in <footsteps>");
			} else {
				this.footsteps.put(item, effect);
			}

		}

	}

	/**
	 * Layer values range from 0 to 10 and are inverted before being passed
	 * to the controller.
	 */
	private void loadItems(XmlReader.Element element) {
		XmlReader.Element items = element.getChildByName("items");

		for (int i = 0; i < items.getChildCount(); i++) {
			XmlReader.Element e = items.getChild(i);

			int layer = e.getIntAttribute("layer", 0);

			// Values outside 0..10 are logged and treated as 0, which the inversion below turns
			// into 10.
			if (layer < 0 || layer > 10) {
				Ge.log.e("Invalid Layer value: "+layer);
				layer = 0;
			}
			
			// Inversion example: layer 3 becomes 7 and layer 0 becomes 10.
			layer = 10-layer;

			EntityController controller = null;

			// The element name picks the controller class. An unknown name leaves controller null,
			// and that item is skipped without a log.
			if ("dynamic".equals(e.getName())) {
				controller = new DynamicController();
			} else if ("player".equals(e.getName())) {
				controller = new PlayerEntityController();
			} else if ("char".equals(e.getName())) {
				controller = new CharEntityController();
			} else if ("static".equals(e.getName())) {
				controller = new StaticController();
			} else if ("rotated".equals(e.getName())) {
				controller = new StaticRotatedController();
			} else if ("container".equals(e.getName())) {
				controller = new ContainerController();
			} else if ("flyer".equals(e.getName())) {
				controller = new FlyerController();
			} else if ("trigger".equals(e.getName())) {
				controller = new StaticTriggerController();
			} else if ("cast".equals(e.getName())) {
				controller = new CastController();
			}

			if (controller != null) {
				// Whether offsetX was written at all is passed separately, so an explicit 0 can be
				// told apart from the default 0.
				boolean hasOffsetX = e.getAttributes().containsKey("offsetX");

				// Arguments must follow the order of EntityController.setup. Missing attributes
				// take these defaults: size 100; colour and scale 1; 1 frame at frameRate 0.1;
				// craft icon at 400, 0.
				controller.setup(e.getIntAttribute("x", 0), e.getIntAttribute(
						"y", 0), e.getIntAttribute("size", 100), e
						.getFloatAttribute("r", 1f), e.getFloatAttribute("g",
						1f), e.getFloatAttribute("b", 1f), e.getFloatAttribute(
						"a", 1f), e.getFloatAttribute("scale", 1f),
						layer        ,
						e.getIntAttribute("iconX", 0), e.getIntAttribute(
								"iconY", 0), e.getIntAttribute("frames", 1), e
								.getFloatAttribute("frameRate", 0.1f), e
								.getBooleanAttribute("snap", false),
						hasOffsetX, e.getFloatAttribute("offsetX", 0f),
						e.getFloatAttribute("offsetY", 0f), e
								.getIntAttribute("craftIconX", 400), e
								.getIntAttribute("craftIconY", 0), e
								.getBooleanAttribute("map", false), e
								.getIntAttribute("pickPriority", 0), e
								.getIntAttribute("recipePriority", 0), e
								.getBooleanAttribute("floating", false), e
								.getBooleanAttribute("blood", false), e
								.getAttribute("equip", null)

				);

				// add effects
				for (int j = 0; j < e.getChildCount(); j++) {
					XmlReader.Element s = e.getChild(j);

					// One <react> may list several actions in "on". A separate Effect with the
					// same settings is built for each action.
					if ("react".equals(s.getName())) {

						for (byte action : Reaction.parseActions(s
								.getAttribute("on", ""))) {

							Effect effect = new Effect(s.getAttribute("sounds",
									null), s.getAttribute("particles", null),
									s.getIntAttribute("vibrate", 0), s
											.getIntAttribute("shake", 0));

							controller.addReaction(action, effect);
						}
					}

					if ("emit".equals(s.getName())) {
						// particleRate defaults to rate, so <emit rate="2"> passes 2 for both.
						float rate = s.getFloatAttribute("rate", 1f);
						float particleRate = s.getFloatAttribute("particleRate",
								rate);
						Effect effect = new Effect(s.getAttribute("sounds",
								null), s.getAttribute("particles", null),
								s.getIntAttribute("vibrate", 0), s
										.getIntAttribute("shake", 0));

						controller.addEmission(rate, particleRate, effect);
					}

					if ("cause".equals(s.getName())) {
						// In <cause>, the "rate" attribute is read as the delay and "time" as the
						// duration. One Emission is shared by every action listed in "on".
						float delay = s.getFloatAttribute("rate", 1f);
						float duration = s.getFloatAttribute("time", 1f);
						Effect effect = new Effect(s.getAttribute("sounds",
								null), s.getAttribute("particles", null),
								s.getIntAttribute("vibrate", 0), s
										.getIntAttribute("shake", 0));
						Emission emission = new Emission(delay, duration,
								effect);

						for (byte action : Reaction.parseActions(s
								.getAttribute("on", ""))) {
							controller.addCause(action, emission);
						}
					}

				}

				// Mapping happens only after the reactions, emissions and causes are attached. A
				// dna that DnaMap does not know leaves the controller unmapped without a log.
				mapEntityController(e.getAttribute("dna"), controller);
			}
		}
	}

	/** Reads the particle controllers from &lt;particles&gt;. */
	private void loadParticles(XmlReader.Element element) {
		// C.particles is replaced before the loop, so it holds only the controllers read here.
		C.particles = new Particles();
		XmlReader.Element xml = element.getChildByName("particles");

		for (int i = 0; i < xml.getChildCount(); i++) {
			XmlReader.Element e = xml.getChild(i);

			ParticleController c = new ParticleController();
			c.amount = e.getIntAttribute("amount", 1);
			c.time = e.getFloatAttribute("time", 1f);
			c.fadeInTime = e.getFloatAttribute("fadeInTime", 0f);
			c.startSize = e.getFloatAttribute("startSize", 1f);
			c.endSize = e.getFloatAttribute("endSize", 1f);
			c.minSpeed = e.getFloatAttribute("minSpeed", 0f);
			c.maxSpeed = e.getFloatAttribute("maxSpeed", 0f);
			// Vectors and colours are space-separated floats. The defaults give zero offsets and
			// directions, and white fading from alpha 1 to alpha 0.
			c.minOffset = parseVector2(e.getAttribute("minOffset", "0 0"));
			c.maxOffset = parseVector2(e.getAttribute("maxOffset", "0 0"));
			c.minDirection = parseVector2(e.getAttribute("minDirection", "0 0"));
			c.maxDirection = parseVector2(e.getAttribute("maxDirection", "0 0"));
			c.startColor = parseColor(e.getAttribute("startColor", "1 1 1 1"));
			c.endColor = parseColor(e.getAttribute("endColor", "1 1 1 0"));
			c.light = e.getFloatAttribute("light", 0f);
			c.sprite = EntityAssets.getSprite(e.getIntAttribute("spriteX", 0),
					e.getIntAttribute("spriteY", 0),
					e.getIntAttribute("spriteSize", 50));

			// "name" has no default, so a particle element without it fails the load.
			C.particles.addController(e.getAttribute("name"), c);
		}
	}

	/** float float float float */
	private Color parseColor(String attribute) {
		try {
			// Needs at least four numbers; extra ones are ignored. Too few, or a token that is not
			// a number, is rethrown as IllegalStateException carrying the text, which the
			// constructor's catch reports.
			String[] splited = attribute.split(" ");
			return new Color(Float.parseFloat(splited[0]),
					Float.parseFloat(splited[1]), Float.parseFloat(splited[2]),
					Float.parseFloat(splited[3]));
		} catch (Throwable e) {
			throw new IllegalStateException("Unable to parse color: "
					+ attribute, e);
		}
	}

	private Vector2 parseVector2(String attribute) {
		try {
			String[] splited = attribute.split(" ");
			return new Vector2(Float.parseFloat(splited[0]),
					Float.parseFloat(splited[1]));
		} catch (Throwable e) {
			throw new IllegalStateException("Unable to parse vector: "
					+ attribute, e);
		}
	}

	public EntityController getController(Dna item) {
		if (item == null) {
			Ge.log.e("No controller mapped DNA is null");
			return fallbackController;
		}

		// item.id must fall inside the array's 2000 slots.
		EntityController c = entitiyControllers[item.id];
		if (c == null) {
			Ge.log.e("No controller mapped in game.xml for dna " + item.name);
			return fallbackController;
		}
		return c;
	}

	public EntityController getEntityController(Entity item) {
		// Expects a non-null entity with a DNA state; only a missing mapping falls back.
		EntityController c = entitiyControllers[item.dnaState.dna.id];
		if (c == null) {
			Ge.log.e("No controller mapped in game.xml for dna "
					+ item.dnaState.dna.name);
			return fallbackController;
		}
		return c;
	}

	public Drawable getEntityIcon(Entity entity) {
		EntityController controller = entitiyControllers[entity.dnaState.dna.id];
		if (controller == null) {
			Ge.log.e("No controller mapped in game.xml for dna "
					+ entity.dnaState.dna.name);
			return fallbackController.icon(entity);
		} else {
			return controller.icon(entity);
		}
	}

	public Drawable getEntityIcon(Dna item) {
		if (item == null) {
			Ge.log.e("No controller mapped DNA is null");
			// With only a Dna known, icon is given null instead of an entity.
			return fallbackController.icon(null);
		} else {
			EntityController controller = entitiyControllers[item.id];
			if (controller == null) {
				Ge.log.e("No controller mapped in game.xml for dna "
						+ item.name);
				return fallbackController.icon(null);
			} else {
				return controller.icon(null);
			}
		}
	}

	public void mapEntityController(String dna, EntityController controller) {
		// Names unknown to DnaMap are ignored. A later call for the same dna replaces the earlier
		// controller, so the last matching <items> entry wins.
		if (DnaMap.contains(dna)) {
			entitiyControllers[DnaMap.get(dna).id] = controller;
		}
	}
}
