// The water quad; its texture drifts with u_time.
attribute vec3 a_position;

uniform mat4 u_worldView;
uniform float u_time;

varying vec2 v_texCoord;

void main() {
	v_texCoord = a_position.xz * 0.125 + vec2(u_time, u_time * 0.5);
	gl_Position = u_worldView * vec4(a_position, 1.0);
}
