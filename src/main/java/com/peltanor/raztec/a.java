/*
 * Stores one symbol's modules in an int array addressed by coordinates centred on the middle
 * module. a(b,boolean) draws the fixed patterns and the mode ring, and b(b,boolean) draws the data
 * layers; both turn a b list into module values through values().
 */
package com.peltanor.raztec;

/**
 * The modules of one symbol, on a grid centred on the bullseye: x to the right, y down.
 */
public class a {

	public static int a=1; // A dark module of the message
	public static int b=2; // A dark module of a fixed pattern (bullseye, orientation, reference grid)

	private int[][] modules; // Indexed [x+c()][y+d()], AztecCode.UNUSED_FLAG when light
	private int width;

	/**
	 * x runs from -(width/2) to width/2, y likewise with height; e.g. 14 and 15 both give -7..7.
	 */
	public a(int width, int height, boolean compact) {
		this.width=width;
		modules=new int[width/2*2+1][height/2*2+1];
	}

	public int a() {
		return -c();
	}

	public int b() {
		return -d();
	}

	public int c() {
		return modules.length/2;
	}

	public int d() {
		return modules[0].length/2;
	}

	public int a(int x, int y) {
		return modules[x+c()][y+d()];
	}

	private void set(int x, int y, int value) {
		modules[x+c()][y+d()]=value;
	}

	/**
	 * Takes the list's bits as module values, placed at the end of an array of total values so
	 * that the spare ones in front stay light.
	 */
	private static int[] values(b list, int total) {
		int[] values=new int[total];
		// Starts at total minus the list's length, so a list longer than total gives a negative
		// index and throws; 1 bits become a, 0 bits UNUSED_FLAG.
		for (int i=total-list.a();i<total;i++) values[i]=list.a(1)==1 ? a : AztecCode.UNUSED_FLAG;
		return values;
	}

	/**
	 * Draws the bullseye, the orientation marks, the reference grid (full symbols only) and the
	 * mode message, 28 bits (compact) or 40 bits (full) clockwise round the ring at distance r.
	 */
	public void a(b modeMessage, boolean compact) {
		int r=compact ? 5 : 7;

		// Modules at an even ring distance are dark: with r 5, rings 0, 2 and 4 are dark and rings
		// 1 and 3 light.
		for (int x=1-r;x<r;x++)
			for (int y=1-r;y<r;y++)
				if (Math.max(Math.abs(x),Math.abs(y))%2==0) set(x,y,b);

		set(-r,-r,b);
		set(1-r,-r,b);
		set(-r,1-r,b);
		set(r,-r,b);
		set(r,1-r,b);
		set(r,r-1,b);

		// Every 16th row and column is dark at even positions; Java's remainder gives -16%16==0,
		// so -16 lies on the grid too.
		if (!compact) {
			for (int x=a();x<=c();x++)
				for (int y=b();y<=d();y++)
					if ((x%16==0 && y%2==0) || (y%16==0 && x%2==0)) set(x,y,b);
		}

		int n=compact ? 7 : 10;
		int[] bits=values(modeMessage,4*n);
		for (int i=0;i<n;i++) {
			int off=compact ? i-3 : i-5+i/5; // Full symbols skip 0, where the grid crosses
			set(off,-r,bits[i]);
			set(r,off,bits[n+i]);
			set(off,r,bits[3*n-1-i]);
			set(-r,off,bits[4*n-1-i]);
		}
	}

	/**
	 * Places the codewords' bits in the data layers outside the mode ring, two modules deep,
	 * from the outermost layer in.
	 */
	public void b(b data, boolean compact) {
		// Full symbols take the smallest layer count whose size formula equals width, e.g. 19
		// gives 1; width must be such a size or the loop does not end.
		int layers=compact ? (width-11)/4 : 1;
		while (!compact && 15+4*layers+2*((6+2*layers)/15)!=width) layers++;

		// Base grid index to coordinate; full symbols step over the reference grid lines.
		int base=(compact ? 11 : 14)+4*layers;
		int[] map=new int[base];
		for (int t=0;t<base;t++) map[t]=t-base/2;
		if (!compact) {
			for (int i=0;i<base/2;i++) {
				// Coordinates skip 0 and every 16th line: i 0 maps to 1, i 14 to 15 and i 15 to
				// 17.
				map[base/2+i]=i+i/15+1;
				map[base/2-1-i]=-(i+i/15+1);
			}
		}

		int[] bits=values(data,((compact ? 88 : 112)+16*layers)*layers);
		for (int i=0, o=0;i<layers;i++) {
			// Side length of layer i, outermost layer first; compact with one layer gives 13, and
			// 8 times 13 is the 104 bits sized above.
			int s=4*(layers-i)+(compact ? 9 : 12);
			int lo=2*i;
			int hi=base-1-2*i;
			// Fills the left strip downward, the bottom rightward, the right upward and the top
			// leftward, two modules deep with the outer module first.
			for (int j=0;j<s;j++)
				for (int k=0;k<2;k++) {
					set(map[lo+k],map[lo+j],bits[o+2*j+k]);
					set(map[lo+j],map[hi-k],bits[o+2*s+2*j+k]);
					set(map[hi-k],map[hi-j],bits[o+4*s+2*j+k]);
					set(map[hi-j],map[lo+k],bits[o+6*s+2*j+k]);
				}
			o+=8*s;
		}
	}
}
