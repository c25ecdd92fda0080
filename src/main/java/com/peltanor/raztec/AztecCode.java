package com.peltanor.raztec;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Calendar;

@SuppressWarnings("serial")
public class AztecCode extends Canvas {

	protected boolean structuredAppend=false;
	protected String fileId="";
	protected int structuredAppendCounter=1;
	protected int structuredAppendIndex=1;

	protected boolean readerInitialization=false;

	protected boolean processTilde=false;

	/**
	 * Paint re-encodes only when this is true or the component was resized. None of the setters
	 * set it.
	 */
	protected boolean redraw=true;

	private Image image=null;

	private int currentX=0; // Used for bar painting
	private int currentY=0; // Used for bar painting

	/**
	 * Size of 1 module (the dimension of the small black squares, in pixels).
	 */
	private int moduleSize=4;

	/**
	 * Color used to paint the modules forming the bars in the code (the foreground color).
	 */
	private Color barColor=Color.black;

	/**
	 * Color used to paint the component's background.
	 */
	private Color backColor=Color.white;

	/**
	 * Size of the margin added to the code, in pixels.
	 */
	private int margin= 30;

	protected int selectedConfiguration=-1;
	protected int preferredConfiguration=CONFIGURATION_15X15_COMPACT;
	protected int configurationType=CONFIGURATION_ANY;// 0 - any, 1 - compact, 2 - full

	/**
	 * Parallel to the tilde-expanded string; UNSET_CHAR marks ordinary characters.
	 */
	protected int[] controlChars;
	private static int UNSET_CHAR=-1;

	// Configuration types
	public static int CONFIGURATION_ANY=0;
	public static int CONFIGURATION_COMPACT=1;
	public static int CONFIGURATION_FULL=2;

	/**
	 * Row indexes into configurationTable.
	 */
	public static int CONFIGURATION_15X15_COMPACT=0;
	public static int CONFIGURATION_19X19=1;
	public static int CONFIGURATION_19X19_COMPACT=2;
	public static int CONFIGURATION_23X23=3;
	public static int CONFIGURATION_23X23_COMPACT=4;
	public static int CONFIGURATION_27X27=5;
	public static int CONFIGURATION_27X27_COMPACT=6;
	public static int CONFIGURATION_31X31=7;
	public static int CONFIGURATION_37X37=8;
	public static int CONFIGURATION_41X41=9;
	public static int CONFIGURATION_45X45=10;
	public static int CONFIGURATION_49X49=11;
	public static int CONFIGURATION_53X53=12;
	public static int CONFIGURATION_57X57=13;
	public static int CONFIGURATION_61X61=14;
	public static int CONFIGURATION_67X67=15;
	public static int CONFIGURATION_71X71=16;
	public static int CONFIGURATION_75X75=17;
	public static int CONFIGURATION_79X79=18;
	public static int CONFIGURATION_83X83=19;
	public static int CONFIGURATION_87X87=20;
	public static int CONFIGURATION_91X91=21;
	public static int CONFIGURATION_95X95=22;
	public static int CONFIGURATION_101X101=23;
	public static int CONFIGURATION_105X105=24;
	public static int CONFIGURATION_109X109=25;
	public static int CONFIGURATION_113X113=26;
	public static int CONFIGURATION_117X117=27;
	public static int CONFIGURATION_121X121=28;
	public static int CONFIGURATION_125X125=29;
	public static int CONFIGURATION_131X131=30;
	public static int CONFIGURATION_135X135=31;
	public static int CONFIGURATION_139X139=32;
	public static int CONFIGURATION_143X143=33;
	public static int CONFIGURATION_147X147=34;
	public static int CONFIGURATION_151X151=35;

	protected boolean autoConfigurate=true;

	private String code="";
	protected int encoding=ENC_NORMAL;

	public static int ENC_NORMAL=0;
	public static int ENC_BINARY=1;

	protected a bitmap=null;

	private static int COL_LAYERS=0;
	private static int COL_WIDTH=1;
	private static int COL_HEIGHT=2;
	private static int COL_TOTAL_CODEWORDS=3;
	private static int COL_WORD_SIZE=4;
	private static int COL_CAPACITY_BITS=5;

	/**
	 * Columns follow the COL_ constants: layers, width, height, total words, word size, capacity
	 * bits. Capacity is total words times word size, e.g. 17*6 = 102.
	 */
	private static int[][] configurationTable={
		{1,15,15,17,6,102,13,12,6},
		{1,19,19,21,6,126,18,15,8},
		{2,19,19,40,6,240,40,33,19},
		{2,23,23,48,6,288,49,40,24},
		{3,23,23,51,8,408,70,57,33},
		{3,27,27,60,8,480,84,68,40},
		{4,27,27,76,8,608,110,89,53},
		{4,31,31,88,8,704,128,104,62},
		{5,37,37,120,8,960,178,144,87},
		{6,41,41,156,8,1248,232,187,114},
		{7,45,45,196,8,1568,294,236,145},
		{8,49,49,240,8,1920,362,291,179},
		{9,53,53,230,10,2300,433,348,214},
		{10,57,57,272,10,2720,516,414,256},
		{11,61,61,316,10,3160,601,482,298},
		{12,67,67,364,10,3640,691,554,343},
		{13,71,71,416,10,4160,793,636,394},
		{14,75,75,470,10,4700,896,718,446},
		{15,79,79,528,10,5280,1008,808,502},
		{16,83,83,588,10,5880,1123,900,559},
		{17,87,87,652,10,6520,1246,998,621},
		{18,91,91,720,10,7200,1378,1104,687},
		{19,95,95,790,10,7900,1511,1210,753},
		{20,101,101,864,10,8640,1653,1324,824},
		{21,105,105,940,10,9400,1801,1442,898},
		{22,109,109,1020,10,10200,1956,1566,976},
		{23,113,113,920,12,11040,2116,1694,1056},
		{24,117,117,992,12,11904,2281,1826,1138},
		{25,121,121,1066,12,12792,2452,1963,1224},
		{26,125,125,1144,12,13728,2632,2107,1314},
		{27,131,131,1224,12,14688,2818,2256,1407},
		{28,135,135,1306,12,15672,3007,2407,1501},
		{29,139,139,1392,12,16704,3205,2565,1600},
		{30,143,143,1480,12,17760,3409,2728,1702},
		{31,147,147,1570,12,18840,3616,2894,1806},
		{32,151,151,1664,12,19968,3832,3067,1914},
	};

	/**
	 * Column 0 is the value sent. Columns 1-5 are indexed by UPPER..DIGIT, and -1 marks a
	 * character the set lacks.
	 */
	private static int[][] charSetTable={
		{0,-1,-1,-1,-1,-1},
		{1,32,32,32,13,32},
		{2,65,97,1,3338,48},
		{3,66,98,2,11808,49},
		{4,67,99,3,11296,50},
		{5,68,100,4,14880,51},
		{6,69,101,5,33,52},
		{7,70,102,6,34,53},
		{8,71,103,7,35,54},
		{9,72,104,8,36,55},
		{10,73,105,9,37,56},
		{11,74,106,10,38,57},
		{12,75,107,11,39,44},
		{13,76,108,12,40,46},
		{14,77,109,13,41,-1},
		{15,78,110,27,42,-1},
		{16,79,111,28,43,-1},
		{17,80,112,29,44,-1},
		{18,81,113,30,45,-1},
		{19,82,114,31,46,-1},
		{20,83,115,64,47,-1},
		{21,84,116,92,58,-1},
		{22,85,117,94,59,-1},
		{23,86,118,95,60,-1},
		{24,87,119,96,61,-1},
		{25,88,120,124,62,-1},
		{26,89,121,126,63,-1},
		{27,90,122,127,91,-1},
		{28,-1,-1,-1,93,-1},
		{29,-1,-1,-1,123,-1},
		{30,-1,-1,-1,125,-1},
		{31,-1,-1,-1,-1,-1},
	};

	/**
	 * UPPER..DIGIT double as charSetTable columns. BINARY has no column and is handled before any
	 * lookup.
	 */
	private static int UPPER=1;
	private static int LOWER=2;
	private static int MIXED=3;
	private static int PUNCT=4;
	private static int DIGIT=5;
	private static int BINARY=6;

	private static int MIXED_LATCH_UPPER=29; // Shift and latch codes in the bitstream; a set in front names the one set that sends it
	private static int PUNCT_LATCH_UPPER=31;
	private static int DIGIT_LATCH_UPPER=14;
	private static int SHIFT_PUNCT=0;
	private static int LOWER_SHIFT_UPPER=28; // Same code, different char sets
	private static int DIGIT_SHIFT_UPPER=15;
	private static int LATCH_LOWER=28;
	private static int LATCH_MIXED=29;
	private static int LATCH_DIGIT=30;
	private static int SHIFT_BINARY=31;

	protected static final int UNUSED_FLAG=0;

	public int[] getCodeBinary() {
		return codeBinary;
	}


	public void setCode(int[] code) {
		codeBinary=code;
	}


	protected int[] codeBinary=null;

	protected int rune=-1; // If rune is < 0, the rune is not used

	protected int correctionLevel=23;

	/**
	 * Splits the stream into codewords of numBits bits each. A prefix of all zeros gets a low 1,
	 * and a prefix of all ones gets a low 0, so those two prefixes never yield the all-zero or
	 * all-one codeword; e.g. numBits 6: 0 becomes 1, 31 becomes 62.
	 */
	protected int[] createCodewords(int numBits, b bitList) {
		int codeword=0; // Placeholder for intermediate calculations
		int finalSize=0; // Final size
		// Every codeword takes at least numBits-1 bits of the stream, the last one fewer, so
		// a()/(numBits-1)+1 slots always suffice; e.g. 5 bits of 6-bit words give 2 slots. The
		// result is trimmed to finalSize below.
		int codewordsLength=bitList.a()/(numBits-1)+1; // Initial size
		int[] codewords=new int[codewordsLength];

		while (bitList.a()>0) {
			codeword=bitList.a(numBits-1);
			if (codeword==0) {
				codeword=(codeword<<1)+1;
			} 
			else if (codeword==Math.pow(2,numBits-1)-1) {
				codeword=(codeword<<1);
			} 
			else {
				codeword=(codeword<<1)+bitList.a(1);
			}

			codewords[finalSize++]=codeword;
		}

		int[] codewordsFinal=new int[finalSize];
		for (int i=0;i<finalSize;i++) codewordsFinal[i]=codewords[i];

		return codewordsFinal;
	}

	protected void addStructuredAppend(b bitStream) {

		if (structuredAppend) {
			
			bitStream.a(LATCH_MIXED,5);
			bitStream.a(MIXED_LATCH_UPPER,5);
			
			
			bitStream.a(findInSet(32,UPPER),5); // Space


			// File id bytes start in UPPER, with no control characters and no nested structured
			// append.
			b tmp=encodeBytes(convertByteArray(fileId.getBytes()),UPPER,false,false);
			int tmpLen=tmp.a();

			for (int i=0;i<tmpLen;i++) {
				bitStream.a(tmp.a(1),1);
			}

			bitStream.a(findInSet(32,UPPER),5);

			// Index and counter become letters, 1 as 'A'. Values outside 1..26 have no upper
			// letter, and findInSet returns -1 for them.
			bitStream.a(findInSet('A'+structuredAppendIndex-1,UPPER),5);  // Order of this symbol
			bitStream.a(findInSet('A'+structuredAppendCounter-1,UPPER),5);  // Total number of symbols in this set

		}
	}


	/**
	 * A length up to 31 goes in 5 bits. A longer one is 5 zero bits then length-31 in 11 bits,
	 * e.g. 40 gives 0 then 9.
	 */
	protected b encodeBytesAsBinary(int[] bytes) {
		b bitStream=new b();

		addStructuredAppend(bitStream);

		bitStream.a(SHIFT_BINARY,5);

		if (bytes.length>31) {
			bitStream.a(0,5);
			bitStream.a(bytes.length-31,11);
		} // if len>31
		else {
			bitStream.a(bytes.length,5);
		}

		for (int i=0;i<bytes.length;i++) {
			bitStream.a(bytes[i],8);
		} // for each byte


		return bitStream;
	}


	protected b encodeBytes(int[] bytes, int initialMode, boolean controlCapable, boolean appendStructure) {

		int mode=initialMode;

		b bitStream=new b();

		if (appendStructure) {
			addStructuredAppend(bitStream);
		} // if addStructure

		for (int j=0;j<bytes.length;j++) {
			int currByte=bytes[j];

			// If there is a control char defined in an extended format char (~F) just add the control char
			if (controlChars!=null && controlCapable && controlChars.length>j && controlChars[j]!=UNSET_CHAR) {

				if (mode==DIGIT) { 

					bitStream.a(SHIFT_PUNCT,4);

				}
				else {
					bitStream.a(SHIFT_PUNCT,5);
				}

				// Add zero escape code
				bitStream.a(0,5);



				if (controlChars[j]==0) {
					bitStream.a(0,3);
				} else {
					String len=""+controlChars[j];
					bitStream.a(len.length(),3);

					// Nested calls pass false for both flags. Passing true for appendStructure
					// would re-enter addStructuredAppend.
					b tmp=encodeBytes(convertByteArray(len.getBytes()),DIGIT,false,false);
					int tmpLen=tmp.a();

					for (int i=0;i<tmpLen;i++) {
						bitStream.a(tmp.a(1),1);

					}

				}
			}

			else {
				int nextMode=mode; // Mode after this char (unchanged for shifts)
				int value=findInSet(currByte,mode);
				int latch=-1; // Shift or latch code sent before the char
				int extra=-1; // Extra latch, when two are needed
				int newMode=-1; // Char set used for this char

				// Two digits in a row: switch to the digit set
				if (j<bytes.length-1 && mode!=DIGIT && findInSet(currByte,DIGIT)>=0 && findInSet(bytes[j+1],DIGIT)>=0) {
					newMode=DIGIT;
					value=-1;
				}

				if (value==-1) {

					if (newMode==-1) newMode=findChartSet(currByte); // not in current char set, find other
					// A byte that is in no set goes out as a one-byte binary shift. DIGIT cannot
					// reach binary directly, so it first latches to UPPER, and mode becomes UPPER.
					if (newMode==-1) {
						newMode=BINARY;
						latch=SHIFT_BINARY; 
						if (mode==DIGIT) {
							latch=DIGIT_LATCH_UPPER;
							extra=SHIFT_BINARY; // latch, then shift
							nextMode=UPPER;
						}
					}
					// PUNCT is always a one-character shift; nextMode stays as it was.
					if (newMode==PUNCT) latch=SHIFT_PUNCT; // Punctuation shift
					if (newMode==MIXED) {
						latch=LATCH_MIXED;
						if (mode==PUNCT) {
							latch=PUNCT_LATCH_UPPER;
							extra=LATCH_MIXED; // latch twice
						}
						if (mode==DIGIT) {
							latch=DIGIT_LATCH_UPPER; 
							extra=LATCH_MIXED; // latch twice
						}

						nextMode=MIXED; // Latch
					}

					if (newMode==UPPER) {
						if (mode==PUNCT) {
							latch=PUNCT_LATCH_UPPER;
							nextMode=UPPER; // Latch
						}
						if (mode==DIGIT) {
							// From DIGIT, a single upper character is shifted; three in a row
							// latch. The second test alone implies the first.
							boolean shift=true;

							if ((j<bytes.length-1) && (j<bytes.length-2)) {
								if (findInSet(bytes[j+1],newMode)>=0 && findInSet(bytes[j+2],newMode)>=0) { // Three upper chars, latch
									shift=false;
								}
							}
							if (shift) {
								latch=DIGIT_SHIFT_UPPER; // Shift
							}
							else {
								latch=DIGIT_LATCH_UPPER;
								nextMode=UPPER;
							}
						}
						// LOWER to UPPER is only a shift, so mode stays LOWER.
						if (mode==LOWER) latch=LOWER_SHIFT_UPPER; // Shift
						if (mode==MIXED) {
							latch=MIXED_LATCH_UPPER;
							nextMode=UPPER; // Latch
						}
					}

					if (newMode==LOWER) {
						if (mode==PUNCT) {
							latch=PUNCT_LATCH_UPPER;
							extra=LATCH_LOWER; // Latch twice
						}
						if (mode==DIGIT) {
							latch=DIGIT_LATCH_UPPER;
							extra=LATCH_LOWER; // Latch twice
						}
						if (mode==UPPER) {
							latch=LATCH_LOWER;
						}
						if (mode==MIXED) latch=LATCH_LOWER;

						nextMode=LOWER; // Latch
					}


					if (newMode==DIGIT) {
						if (mode==UPPER) latch=LATCH_DIGIT;
						if (mode==LOWER) latch=LATCH_DIGIT;
						if (mode==MIXED) {
							latch=MIXED_LATCH_UPPER;
							extra=LATCH_DIGIT; // latch twice
						}

						nextMode=DIGIT; // Latch
					}


				} // if new mode not found


				if (newMode==-1) newMode=mode;

				if (value==-1) {
					if (newMode==BINARY) {
						value=currByte;
					} 
					else {
						value=findInSet(currByte,newMode);
					}
				}


				// Shift or latch to new character set
				if (latch!=-1) {

					if (mode==DIGIT) {
						bitStream.a(latch,4);
					}
					else
						bitStream.a(latch,5);

				}

				// Extra latch for case change
				if (extra!=-1) bitStream.a(extra,5);

				// Send  byte
				if (newMode==BINARY) {
					// Each unencodable byte gets its own shift with length 1.
					bitStream.a(1,5); // One byte
					bitStream.a(value,8);
				} // if binary

				else {
					if (newMode==DIGIT) {						
						bitStream.a(value,4);
					}
					else
						bitStream.a(value,5);
				}

				// After a shift, mode returns to the set used before it.
				mode=nextMode;

			} // if control char

		}

		return bitStream;
	}

	/**
	 * Scans row by row and checks upper, lower, mixed, punct, digit within each row, so the first
	 * row holding the byte decides the set.
	 */
	protected int findChartSet(int currByte) {


		for (int i=0;i<charSetTable.length;i++) {

			if (charSetTable[i][UPPER]==currByte) return UPPER;
			if (charSetTable[i][LOWER]==currByte) return LOWER;
			if (charSetTable[i][MIXED]==currByte) return MIXED;
			if (charSetTable[i][PUNCT]==currByte) return PUNCT;
			if (charSetTable[i][DIGIT]==currByte) return DIGIT;
		}

		return -1;
	}

	/**
	 * mode must be 1..5 to stay inside a table row. The first matching row wins.
	 */
	protected int findInSet(int currByte, int mode) {


		for (int i=0;i<charSetTable.length;i++) {
			if (charSetTable[i][mode]==currByte) return charSetTable[i][0];
		}

		return -1;
	}


	/**
	 * currentX advances for light bars too, so successive calls lay bars out left to right.
	 */
	protected void addBarWithHeight(Graphics g, int size, boolean b, int y, int h) {
		if (b) {
			g.setColor(barColor);
			g.fillRect(currentX,y,size,h);
		}
		currentX+=size;
	}

	/**
	 * key digits 1-8 give widths in modules, and 'b' in code means dark. Other key characters
	 * neither draw nor advance.
	 */
	protected void paintCharWithHeight(Graphics g, String code, String key, int y, int h)
	{
		for (int i=0;i<code.length();i++) {
			char s=code.charAt(i);
			char k=key.charAt(i);

			if (k=='1') addBarWithHeight(g,moduleSize,s=='b',y,h);
			if (k=='2') addBarWithHeight(g,moduleSize*2,s=='b',y,h);
			if (k=='3') addBarWithHeight(g,moduleSize*3,s=='b',y,h);
			if (k=='4') addBarWithHeight(g,moduleSize*4,s=='b',y,h);
			if (k=='5') addBarWithHeight(g,moduleSize*5,s=='b',y,h);
			if (k=='6') addBarWithHeight(g,moduleSize*6,s=='b',y,h);
			if (k=='7') addBarWithHeight(g,moduleSize*7,s=='b',y,h);
			if (k=='8') addBarWithHeight(g,moduleSize*8,s=='b',y,h);


		}
	}




	public int getPreferredConfiguration() {
		return preferredConfiguration;
	}


	public void setPreferredConfiguration(int preferredConfiguration) {
		this.preferredConfiguration = preferredConfiguration;
	}



	/**
	 * Gets the message to encode.
	 * @return A String containing the message to encode.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the message to encode.
	 * @param code A String containing the message to encode.
	 */
	public void setCode(String code) {
		this.code = code;
	}




	/**
	 * Gets the size (in pixels) used for the left, right, top & bottom margins.
	 * @return The size (in pixels) used for the left, right, top & bottom margins.
	 */
	public int getMargin() {
		return margin;
	}

	/**
	 * Sets the size (in pixels) used for the left, right, top & bottom margins.
	 * @param margin The size (in pixels) used for the left, right, top & bottom margins.
	 */
	public void setMargin(int margin) {
		this.margin = margin;
	}

	/**
	 * Gets the encoding mode (ENC_NORMAL or ENC_BINARY).
	 * @return The encoding mode.
	 */
	public int getEncoding() {
		return this.encoding;
	}

	/**
	 * Sets the encoding mode (ENC_NORMAL or ENC_BINARY).
	 * @param encoding The encoding mode.
	 */
	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}


	/**
	 * Gets the color used to paint the component's background. Note that this colors is not used
	 * in the code bars, but used as the background color you can see around the code bars and margin 
	 * @return The color used to paint the component's background
	 */
	public java.awt.Color getbackColor() {
		return this.backColor;
	}

	/**
	 * Sets the color used to paint the component's background. Note that this colors is not used
	 * in the code bars, but used as the background color you can see around the code bars and margin 
	 * @param backColor The color used to paint the component's background. Note that this colors is not used
	 * in the code bars, but used as the background color you can see around the code bars and margin 
	 */
	public void setbackColor(Color backColor) {
		this.backColor = backColor;
	}

	/**
	 * Gets the color used to paint the modules used to draw the bars forming the code. This is the foreground color of the code.
	 * @return The color used to paint the black modules forming the code's bars. 
	 */
	public java.awt.Color getbarColor() {
		return this.barColor;
	}

	/**
	 * Sets the color used to paint the modules used to draw the bars forming the code. This is the foreground color of the code.
	 * @param barColor The color used to paint the black modules forming the code's bars. 
	 */
	public void setbarColor(Color barColor) {
		this.barColor = barColor;
	}


	/**
	 * Gets the component's name.
	 * @return The component's name.
	 */
	public String getName() {
		return "RAztecCode";
	}

	/**
	 * Gets the size (in pixels) of 1 module (the small black square). All other dimensions related to the code (except for margins) are multiples of the module size.
	 * @return The size (in pixels) of 1 module (the small black square). All other dimensions related to the module are multiples of the module size.
	 */
	public double getModuleSize() {
		return moduleSize;
	}

	/**
	 * Sets the size (in pixels) of 1 module (the small black square). All other dimensions related to the code (except for margins) are multiples of the module size.
	 * @param moduleSize The desired size (in pixels) of the modules forming the bars in the code. 
	 */
	public void setModuleSize(int moduleSize) {
		this.moduleSize=moduleSize;
	}



	public int getErrorCorrectionLevel() {
		return this.correctionLevel;
	}

	public void setErrorCorrectionLevel(int feccLevel) {
		this.correctionLevel=feccLevel;
	}

	public boolean getProcessTilde() {
		return this.processTilde;
	}

	public void setProcessTilde(boolean processTilde) {
		this.processTilde=processTilde;
	}


	public boolean getRedraw() {
		return this.redraw;
	}

	public void setRedraw(boolean redraw) {
		this.redraw=redraw;
	}


	public boolean getAutoConfigurate() {
		return this.autoConfigurate;
	}

	public void setAutoConfigurate(boolean autoConfigurate) {
		this.autoConfigurate=autoConfigurate;
	}
	
	public int getConfigurationType() {
		return this.configurationType;
	}

	public void setConfigurationType(int configurationType) {
		this.configurationType=configurationType;
	}
	
	public void setStructuredAppend(boolean structuredAppend) {
		this.structuredAppend=structuredAppend;
	}

	public boolean getStructuredAppend() {
		return this.structuredAppend;
	}

	public void setFileId(String fileId) {
		this.fileId=fileId;
	}

	public String getFileId() {
		return this.fileId;
	}

	public void setStructuredAppendCounter(int structuredAppendCounter) {
		this.structuredAppendCounter=structuredAppendCounter;
	}

	public int getStructuredAppendCounter() {
		return this.structuredAppendCounter;
	}

	public void setStructuredAppendIndex(int structuredAppendIndex) {
		this.structuredAppendIndex=structuredAppendIndex;
	}

	public int getStructuredAppendIndex() {
		return this.structuredAppendIndex;
	}

	public void setReaderInitilization(boolean readerInitialization) {
		this.readerInitialization=readerInitialization;
	}

	public boolean getReaderInitilization() {
		return this.readerInitialization;
	}


	/**
	 * Multiplies through the log/antilog tables; zero has no logarithm, so it is handled first.
	 * Exponents wrap modulo gfSize-1, e.g. 15 for a 4-bit field.
	 */
	private static int gfMultiply(int a, int b, int[] log, int[] exp2, int gfSize)
	{
		// gf_size = 2^m
		if (a==0 || b==0) return 0;

		return exp2[(log[a]+log[b])%(gfSize-1)];
	} // gf multiply



	// Reed-Solomon remainder computation
	protected void ReedSolomon(int[]y, int in, int inlen, int gfSize, int irrPoly) 
	{
		int[] log=new int[gfSize];
		int[] exp2=new int[gfSize];
		int feedback;
		int i, j;

		// Compute log exponential gf table for the number of error bits
		log[0]=1-gfSize;
		// log[0] is never read for valid input, since gfMultiply returns early on zero.
		exp2[0]=1;

		for (i=1;i<gfSize;i++) {
			// Doubling is multiplication by the generator element. Once it reaches gfSize, XOR
			// with irrPoly (which holds the top bit) reduces it back into range; e.g. gfSize 16,
			// irrPoly 0x13: exp2[4]=16 becomes 3.
			exp2[i]=exp2[i-1]<<1;
			if (exp2[i] >=gfSize) exp2[i]=exp2[i]^irrPoly;
			log[exp2[i]]=i;
		} //for

		// Compute remainder generator table
		int[] rsGenerator=new int[inlen+1];
		for (i=1;i<=inlen;i++) rsGenerator[i]=0;
		rsGenerator[0]=1;

		// Builds the generator as the product of (x - exp2[i]) for i=1..inlen. Subtraction in
		// GF(2^m) is XOR.
		for (i=1;i<=inlen;i++) {
			rsGenerator[i]=rsGenerator[i-1];

			for (j=i-1;j>=1;j--) 
				rsGenerator[j]=rsGenerator[j-1]^gfMultiply(rsGenerator[j],exp2[i],log,exp2,gfSize);

			rsGenerator[0]=gfMultiply(rsGenerator[0],exp2[i],log,exp2,gfSize);
		} //for

		// Clear reed solomon remain table
		for (i=in;i<=in+inlen;i++) y[i]=0;

		// After each of the first in symbols is folded in, the check symbols sit in
		// y[in..in+inlen-1]. y[in+inlen] stays 0 as the shift-in slot.
		for (i=0;i<in;i++) {
			feedback=y[in]^y[i];            // Top check symbol plus the next data symbol
			for (j=0; j<inlen; j++) {         // Shift the check symbols along by one
				y[in+j]=y[in+j+1]^gfMultiply(feedback,rsGenerator[inlen-j-1],log,exp2,gfSize);
			} //for
		} //for ecc remainder solved

	} // Reed Solomon




	/**
	 * Java bytes are signed, so bytes of 128 and up become negative, e.g. 0xE9 becomes -23.
	 */
	protected int[] convertByteArray(byte[] vs) {
		int[] tmp=new int[vs.length];

		for (int j=0;j<vs.length;j++) tmp[j]=vs[j];

		return tmp;
	}

	// Encode the table with d-regions (modules) representing one or zero
	// It contains the code with any zone for render

	protected void encodeBitmap()
	{
		// A rune takes precedence; code, encoding and the configuration settings are ignored.
		if (rune>-1) {
			bitmap=new a(14,14,true);

			b modeMessage=getModeMessage(0, 0, true, rune);

			bitmap.a(modeMessage, true);
			
			return;
		}

		int i;

		String codePreEncoded=this.code;

		// Reset on every encode so tilde data from an earlier call cannot apply when processTilde
		// is off.
		controlChars=null;

		if (processTilde) {
			codePreEncoded=expandTildes(codePreEncoded);
		} // Process tilde

		b bitStream=null;

		if (encoding==ENC_BINARY) {
			

		// codeBinary, when set, takes priority over code.
		if (codeBinary==null) {
				bitStream=encodeBytesAsBinary(convertByteArray(codePreEncoded.getBytes()));
			} // if not binary input
			else {
				bitStream=encodeBytesAsBinary(codeBinary);
			} // if binary input
		}

		else { // if not binary

			if (codeBinary==null) {
				bitStream=encodeBytes(convertByteArray(codePreEncoded.getBytes()),UPPER,true,true);
			} // if not binary input
			else {
				// controlChars are indexed by positions in the tilde-expanded string, so they must
				// not be applied to codeBinary.
				bitStream=encodeBytes(codeBinary,UPPER,false,true);
			} // if binary input

		} // if not binary




		// correctionLevel is a percentage and must stay below 100. At 100 the double division
		// gives infinity and the int cast saturates to Integer.MAX_VALUE. With 23 and 120 data
		// bits: ceil(12000/77)=156, and fecBitsRequired=ceil(300/77)=4 words of the row's word
		// size.
		int messageBitsRequired=(int) Math.ceil(bitStream.a()*100.0/(100-correctionLevel));
		int fecBitsRequired=(int) Math.ceil(300.0/(100-correctionLevel));

		selectedConfiguration=preferredConfiguration;


		if (selectedConfiguration<0) selectedConfiguration=0;
		if (autoConfigurate) {
			// Row 0 holds 102 bits; 156 + 4*6 = 180 does not fit, so the search runs. The search
			// only moves upward from the preferred row; if nothing fits, the preferred row is
			// kept.
			if (configurationTable[selectedConfiguration][COL_CAPACITY_BITS] < messageBitsRequired+fecBitsRequired*configurationTable[selectedConfiguration][COL_WORD_SIZE]) {
			
				for (int k=selectedConfiguration;k<configurationTable.length;k++) {
	
					// Only rows 0, 2, 4 and 6 are compact.
					boolean valid=k==CONFIGURATION_15X15_COMPACT ||
							k==CONFIGURATION_19X19_COMPACT ||
							k==CONFIGURATION_23X23_COMPACT ||
							k==CONFIGURATION_27X27_COMPACT;
	
					if ((configurationType==CONFIGURATION_ANY)||
							(configurationType==CONFIGURATION_COMPACT && valid) ||
							(configurationType==CONFIGURATION_FULL && !valid) 
							) {
						if (configurationTable[k][COL_CAPACITY_BITS] >= messageBitsRequired+fecBitsRequired*configurationTable[k][COL_WORD_SIZE]) {
							selectedConfiguration=k;
							break;
						} // If matching configuration found
					} // If desired type of configuration
	
				} // for all configurations
			} // If current selected configuration is not enough
		} // If auto configuration	

		int wordSize=configurationTable[selectedConfiguration][COL_WORD_SIZE]; 

		int[] dataWords=createCodewords(wordSize,bitStream);

		// Check word count is total words minus data words, floored at 0; e.g. row 0 with 10 data
		// words: 17-10 = 7.
		i=configurationTable[selectedConfiguration][COL_TOTAL_CODEWORDS]-dataWords.length;
		if (i<0) i=0;

		int[] message=new int[dataWords.length+i+1];

		for (int j=0;j<dataWords.length;j++) message[j]=dataWords[j];

		// Irreducible polynomial of the Galois field, depending on the codeword size

		int productPolynomial=0x00043;
		if (wordSize==8) productPolynomial=0x0012d;
		if (wordSize==10) productPolynomial=0x00409;
		if (wordSize==12) productPolynomial=0x01069;

		// With no room for check words the Reed-Solomon step is skipped. Field size is 2^word
		// size, e.g. 6 bits gives 64.
		if (i>0) ReedSolomon(message, dataWords.length, i, (int) Math.pow(2,wordSize), productPolynomial);


		b finalBitStream=new b();

		// Stops before the last slot, the Reed-Solomon scratch slot.
		for (int k=0;k<message.length-1; k++) { // Add message to final bitstream
				finalBitStream.a(message[k],wordSize);
		} // for all message bits

		// Only data words go into the mode message, never check words.
		int messageCodewords=dataWords.length;
		boolean compact=selectedConfiguration==CONFIGURATION_15X15_COMPACT ||
				selectedConfiguration==CONFIGURATION_19X19_COMPACT ||
				selectedConfiguration==CONFIGURATION_23X23_COMPACT ||
				selectedConfiguration==CONFIGURATION_27X27_COMPACT;

		bitmap=new a(configurationTable[selectedConfiguration][COL_WIDTH],configurationTable[selectedConfiguration][COL_HEIGHT],compact); // Table width and height

		b modeMessage=getModeMessage(configurationTable[selectedConfiguration][COL_LAYERS], messageCodewords,compact, rune);

		bitmap.a(modeMessage,compact);

		bitmap.b(finalBitStream,compact);



	} // encodeBitmap




	protected b getModeMessage(int layers, int dataBlocks, boolean compact, int rune) {

		int i;
		b modeMsgBits=new b();

		
		if (rune>-1) {
			
			// A rune uses only its 8-bit value: two words plus 5 check words, each XORed with 10
			// before it is added. layers and dataBlocks are ignored.
			modeMsgBits.a(rune,8);

			int[] data=new int[8];

			data[0]=modeMsgBits.a(4);
			data[1]=modeMsgBits.a(4);
	
			ReedSolomon(data,2,5,16,0x13);

			for (int j=0;j<7;j++) {
				modeMsgBits.a(data[j]^10,4);
			}

		}
		else if (compact) {
			// Compact mode message: 2 bits of layers-1 plus 6 bits of data words-1 make two 4-bit
			// words, followed by 5 check words, 7 words in all.
			modeMsgBits.a(layers-1,2);

			dataBlocks--;
			// Reader initialization sets the top bit of the word-count field, e.g. 10 data words:
			// 9 becomes 41.
			if (readerInitialization && dataBlocks<32) dataBlocks+=32;
			modeMsgBits.a(dataBlocks,6);

			int[] sData=new int[8];
			sData[0]=modeMsgBits.a(4);
			sData[1]=modeMsgBits.a(4);

			ReedSolomon(sData,2,5,16,0x13);

			for (i=0;i<7;i++) {
				modeMsgBits.a(sData[i],4);
			}

		} // if compact
		else {
			// Full mode message: 5 + 11 bits make four 4-bit words, followed by 6 check words, 10
			// in all. Reader initialization adds 1024 here.
			modeMsgBits.a(layers-1,5);

			dataBlocks--;
			if (readerInitialization && dataBlocks<1024) dataBlocks+=1024;
			modeMsgBits.a(dataBlocks,11);

			int[] sData=new int[11];
			sData[0]=modeMsgBits.a(4);
			sData[1]=modeMsgBits.a(4);
			sData[2]=modeMsgBits.a(4);
			sData[3]=modeMsgBits.a(4);

			ReedSolomon(sData,4,6,16,0x13);

			for (i=0;i<10;i++) {
				modeMsgBits.a(sData[i],4);
			} 
		}

		return modeMsgBits;	

	} // getModeMessage


	// Draw the code
	public void paint(Graphics g)
	{
		if (this.image!=null) {
			// The cached image is dropped when its size no longer matches the component.
			if (this.image.getWidth(null)!= getSize().width || this.image.getHeight(null)!= getSize().height) {
				this.image=null;
			}
		}

		if (this.image==null) this.redraw=true;

		if (this.redraw) {

			encodeBitmap();

			this.redraw=false;

			int tx= this.margin;
			int ty= this.margin;

			try {
				// If no image is created, drawing goes straight to g. Since image stays null, the
				// next paint re-encodes.
				this.image=createImage(getSize().width, getSize().height);
			} catch (Exception e) {
				this.image=null;
			}

			Graphics g1=g;
			if (this.image!=null)  g1=this.image.getGraphics();

			g1.setColor(this.backColor);
			g1.fillRect(0,0,getSize().width,getSize().height);

			for (int x=bitmap.a();x<=bitmap.c();x++) 
				for (int y=bitmap.b();y<=bitmap.d();y++) {

					int xx=(x+bitmap.c())*moduleSize;
					int yy=(y+bitmap.d())*moduleSize;

					if ((bitmap.a(x,y)==a.a) || (bitmap.a(x,y)==a.b)) {
						g1.setColor(this.barColor);
						g1.fillRect(tx+xx,ty+yy,moduleSize,moduleSize);		
					}

				}

			if (g1!=g) g1.dispose();

			currentX=tx+(bitmap.c()<<1)*moduleSize;
			currentY=ty+(bitmap.c()<<1)*moduleSize;

			Calendar calendar1 = Calendar.getInstance();
			int ms=calendar1.get (Calendar.MILLISECOND);


		} // end redraw


		if (this.image!=null) g.drawImage(this.image,0,0, null);

	} // paint

	public void setRune(int runeCode) {
		rune=runeCode;
	}

	public int getRune() {
		return rune;
	}




	public int getCurrentX() {
		return currentX;
	}

	public int getCurrentY() {
		return currentY;
	}


	/**
	 * ~~ becomes ~. ~E plus six digits and ~F each become a '0' placeholder, with controlChars
	 * holding the number, or 0 for ~F. ~D plus three digits becomes that character code, capped at
	 * 255; e.g. ~D065 gives 'A'. Unparsable digits give 0. For any other ~x the tilde is dropped
	 * and x is kept.
	 */
	private String expandTildes(String code) {

		// The output is never longer than the input, so output positions always fit this array.
		controlChars=new int[code.length()];

		for (int i=0;i<controlChars.length;i++) controlChars[i]=UNSET_CHAR;

		int i;
		String bp="";
		int len=code.length();

		for (i=0;i<len;i++) {
			char ch=code.charAt(i);

			if (ch=='~') {

				if (i+1<len) {
					char nb=code.charAt(i+1);

					if (nb=='~') {
						bp+="~";
						i++;
					}

					else if ((nb=='e'||nb=='E') && i<=len-8) {
						String subs=code.substring(i+2,i+2+6);
						int n;
						try {
							n=new java.lang.Integer(subs).intValue();
						}
						catch (Exception e) {n=0;}
						i+=7;

						bp+="0";
						controlChars[bp.length()-1]=n;

					}

					else if (i<len-1 && (nb=='f'||nb=='F')) {

						bp+="0"; // FNC
						controlChars[bp.length()-1]=0;
						i++;

					} // fnc1


					else if ((nb=='d'||nb=='D') && i<len-4) {
						String subs=code.substring(i+2,i+2+3);
						int n;
						try {
							n=new java.lang.Integer(subs).intValue();
						}
						catch (Exception e) {n=0;}
						if (n>255) n=255;
						bp+=(char)(n);
						i+=4;
					}
				}

			} // if tilde
			else {
				bp+=ch;

			}

		} // for all code

		return bp;

	}




} // class
