/*
 * Mutable float x/y pair for one trace point; toString gives "x, y".
 */
package co.selberex.v1.camera;

class Point1 {

	float x;
	float y;

	@Override
	public String toString() {
		return x + ", " + y;
	}
}
