// Draws the terrain mesh with the texture baked by terrain-tile. u_light is the light map's
// origin (x, y) and its size in world units (z).
attribute vec4 a_position;

uniform mat4 u_worldView;
uniform vec2 u_origin;
uniform vec3 u_light;

varying vec2 v_texCoord;
varying vec2 v_lightCoord;

void main() {
	v_texCoord = (a_position.xz - u_origin) / 64.0;
	v_lightCoord = (a_position.xz - u_light.xy) / u_light.z;
	gl_Position = u_worldView * vec4(a_position.xyz, 1.0);
}
