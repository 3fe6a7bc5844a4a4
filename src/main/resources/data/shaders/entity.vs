// Entity sprites: world-space quads with a packed colour, projected by the camera.
attribute vec4 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord;

uniform mat4 u_projectionViewMatrix;

varying vec4 v_color;
varying vec2 v_texCoord;

void main() {
	v_color = a_color;
	v_texCoord = a_texCoord;
	gl_Position = u_projectionViewMatrix * a_position;
}
