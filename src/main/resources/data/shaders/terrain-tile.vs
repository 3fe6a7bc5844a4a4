// Bakes the 64x64 tile window at u_origin into the terrain frame buffer. a_position is
// (x, height, z, blend); x and z map onto the whole buffer.
attribute vec4 a_position;

uniform vec2 u_origin;

varying vec2 v_tileCoord;
varying float v_blend;

void main() {
	v_tileCoord = a_position.xz * 0.25;
	v_blend = a_position.w;
	gl_Position = vec4((a_position.xz - u_origin) / 32.0 - 1.0, 0.0, 1.0);
}
