#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D u_texture;
// 0 keeps the colours, 1 turns them grey.
uniform float desaturation;

varying vec4 v_color;
varying vec2 v_texCoord;

void main() {
	vec4 color = texture2D(u_texture, v_texCoord) * v_color;
	float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
	gl_FragColor = vec4(mix(color.rgb, vec3(grey), desaturation), color.a);
}
