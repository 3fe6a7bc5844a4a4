/*
 * Extends p1.e_2 with j, which maps a float time to a long.
 */
package z0;

public interface b_2 extends p1.e_2 {
	@Override
	void e();

	long j(float time);
}
