/*
 * Extends p1.e_2 with stop, a loop flag and a volume setting.
 */
package z0;

public interface a_2 extends p1.e_2 {
	
	boolean B();
	
	void D();
	
	void a();
	
	void c(boolean loop);

	@Override
	void e();
	
	void stop();
	
	void w(float volume);
}
