#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D s_texture;
// Lit like the entities: (1 + rgb) * a.
uniform vec4 u_ambientColor;
uniform float desaturation;

varying vec2 v_texCoord;

void main() {
	vec3 color = texture2D(s_texture, v_texCoord).rgb * min((1.0 + u_ambientColor.rgb) * u_ambientColor.a, vec3(1.0));
	float grey = dot(color, vec3(0.299, 0.587, 0.114));
	gl_FragColor = vec4(mix(color, vec3(grey), desaturation), 0.7);
}
