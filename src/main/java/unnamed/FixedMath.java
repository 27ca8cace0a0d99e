/*
 * Fixed-point arithmetic with 6 fractional bits, where 64 stands for 1.0, used to turn a vector
 * into an angle in whole degrees through atan2Degrees. mulFixed and divFixed halve their operands
 * when needed to keep intermediate values below 31 bits, giving up precision. sqrtFixed refines a
 * piecewise linear guess with at most six Newton steps. atanFixed uses a rational approximation.
 */
package unnamed;

public final class FixedMath{
	public static final int PI;
	public static int atanFactor;

	static {
		// 6400 is a multiple of 64, so divFixed takes its shortcut: 20096/100 = 200, which makes
		// PI 200, about 3.125.
		PI=divFixed(20096,6400);
		// Same shortcut: 1792/100 = 17 (about 0.27), the constant k in the approximation
		// x/(1+k·x²).
		atanFactor=divFixed(1792,6400);
	}

	private static int mulFixed(int a,int b) {
		int result;
		// With no fraction bits, a>>6 is a's integer part and the product needs no rescaling; for
		// example a=128 gives 2·b.
		if((a & 0x3f) == 0) {
			result=(a>>6)*b;
		} else if((b & 0x3f) == 0) {
			result=a*(b>>6);
		} else {
			boolean neg=(a < 0) ^ (b < 0);
			if(a < 0)
				a=-a;
			if(b < 0)
				b=-b;
			int shift=6;
			int unitMask=0x3f;	// ...000111111
			// Each halving drops one fraction bit of precision until the larger operand fits.
			while((a >= b ? a : b) >= 1 << (31-shift)) {
				a>>=1;
				b>>=1;
				shift--;
				unitMask>>=1;
			}
			result=(a >> shift) * (b >> shift) << shift;
			result+=((a & unitMask) * (b & unitMask)) >> shift;
			result+=((a & (~unitMask)) * (b & unitMask)) >> shift;
			result=result + (((a & unitMask) * (b & ~unitMask)) >> shift);
			// Shifting left by the bits dropped in the loop brings the result back to the 6-bit
			// scale.
			result<<=(6-shift);
			if(neg)
				result=-result;
		}
		return result;
	}

	private static int divFixed(int a,int b) {
		if(b == 64) {
			return a;
		}

		if((b & 0x3f) == 0) {
			// A divisor with no fraction bits is divided by its integer part, which keeps the
			// 6-bit scale.
			return a/(b>>6);
		}

		boolean neg=(a < 0) ^ (b < 0);
		if(a < 0)
			a=-a;
		if(b < 0)
			b=-b;
		int shift=6;

		// 缩小操作数，避免左移时溢出
		while((a > b ? a : b) >= 1<<(31-shift)) {
			a>>=1;
			b>>=1;
			shift--;
		}
		// Shifting a up before dividing keeps the fraction bits; the next line restores any scale
		// lost in the halving loop.
		int result=(a << shift) / b;
		result<<=(6-shift);
		if(neg)
			result=-result;
		return result;
	}

	public static final int sqrtFixed(int a) {
		if(a == 0) {
			return 0;
		}
		int b;
		// A linear starting guess is chosen by the input's range so that the Newton loop converges
		// in few steps.
		if(a > 630400) {
			b=mulFixed(a,15)+4096;
		} else if(a > 128000) {
			b=mulFixed(a,32)+1856;
		} else {
			b=mulFixed(a,55)+1152;
		}
		int previous=0;
		int limit=6;
		// Newton step b = (b + a/b)/2, stopping when b repeats or after six steps.
		while((b=(b+divFixed(a,b))>>1) != previous
				&& limit != 0) {
			previous=b;
			limit--;
		}
		return b;

	}

	private static int atanFixed(int a) {
		int result=0;
		// |a| ≤ 1.0 uses a/(1+k·a²). Larger inputs approximate ±π/2 − atan(1/a), with the sign
		// taken from a.
		if(Math.abs(a) <= 64) {
			result=divFixed(a,64+ mulFixed(atanFactor,squareFixed(a)));
		} else {
			// 以弧度制简要计算三角函数
			result=divFixed(-a,squareFixed(a)+atanFactor);
			if(a < -1) {
				result-=PI/2;
			} else {
				result+=PI/2;
			}
		}
		return result;
	}

	private static int squareFixed(int a) {
		return mulFixed(a,a);
	}

	private static int atan2Fixed(int y,int x) {
		if(y == 0 && x == 0) {
			return 0;
		} else if(x > 0) {
			return atanFixed(divFixed(y,x));
		} else if(x < 0) {
			if(y < 0) {
				return -(PI-atanFixed(divFixed(y,x)));
			}
			return PI-atanFixed(divFixed(-y,x));
		} else {
			if(y >= 0) {
				return PI/2;
			} else {
				return -PI/2;
			}
		}
	}

	public static int atan2Degrees(int y,int x) {
		// Integer division truncates; for example PI/2 = 100 gives 100·180/200 = 90.
		return atan2Fixed(y, x) * 180 / PI;
	}
}
