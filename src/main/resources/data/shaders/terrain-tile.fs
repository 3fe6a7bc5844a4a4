#ifdef GL_ES
precision mediump float;
#endif

// Wet sand, sand, dirt and grass, picked by the blend value from low to high.
uniform sampler2D s_texture1;
uniform sampler2D s_texture2;
uniform sampler2D s_texture3;
uniform sampler2D s_texture4;

varying vec2 v_tileCoord;
varying float v_blend;

void main() {
	float b = clamp(v_blend, 0.0, 1.0) * 3.0;
	vec4 color = mix(texture2D(s_texture1, v_tileCoord), texture2D(s_texture2, v_tileCoord), clamp(b, 0.0, 1.0));
	color = mix(color, texture2D(s_texture3, v_tileCoord), clamp(b - 1.0, 0.0, 1.0));
	color = mix(color, texture2D(s_texture4, v_tileCoord), clamp(b - 2.0, 0.0, 1.0));
	gl_FragColor = vec4(color.rgb, 1.0);
}
