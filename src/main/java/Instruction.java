// 任务指令数据类：各构造器按指令码把参数存入不同字段
public class Instruction {
	/**
	 * Set by every constructor except the empty one; several constructors use it to decide which
	 * field receives a value.
	 */
	int opcode; // Instruction code
	// String contents
	String nameText;
	String labelText;
	String[] textLines;
	// Integer array content
	int[] intValues;
	int[][] matrixValues;
	// Integer/Boolean flag
	int paramA;
	int paramB;
	int paramC;
	int paramD;
	int paramE;
	boolean flag;
	// Position
	int xPos;
	int yPos;
	int width;

	public Instruction() {
	}

	public Instruction(int opcode) {
		this.opcode = opcode;

	}

	public Instruction(int paramA, int opcode) {
		this.paramA = paramA;
		this.opcode = opcode;
	}

	/**
	 * For example, (3, 5, 10) gives paramA 3 and paramB 5, while (3, 5, 11) gives paramA 3 and
	 * paramC 5.
	 */
	public Instruction(int paramA, int v, int opcode) {
		this.paramA = paramA;
		// 指令码 10 与 47 使用 paramB，其余使用 paramC
		if (opcode != 10 && opcode != 47) {
			paramC = v;
		} else {
			paramB = v;
		}
		this.opcode = opcode;
	}

	public Instruction(String n, int v, int opcode) {
		paramA = v;
		nameText = n;
		this.opcode = opcode;
	}

	/**
	 * x and y always go to xPos and yPos, while v goes to paramA for opcodes 14, 46 and 56, to
	 * paramD for 15 and 17, and to paramB for any other opcode.
	 */
	public Instruction(int x, int y, int v, int opcode) {
		xPos = x;
		yPos = y;
		this.opcode = opcode;		
		if (opcode == 14 || opcode == 46 || opcode == 56) {
			paramA = v;
		} else if (opcode == 15 || opcode == 17) {
			paramD = v;
		} else {
			paramB = v;
		}
	}

	public Instruction(String[] s, int[] v, int opcode) {
		textLines = s;
		intValues = v;
		this.opcode = opcode;
	}
	public Instruction(int[][] m, int opcode) {		
		matrixValues=m;
		this.opcode = opcode;
	}
	/**
	 * p is stored in paramD for opcode 48 and in width for every other opcode.
	 */
	public Instruction(int paramA, int x, int y, int p, int opcode) {
		this.paramA = paramA;
		xPos = x;
		yPos = y;
		if (opcode == 48) {
			paramD = p;
		} else {
			width = p;
		}
		this.opcode = opcode;
	}

	public Instruction(boolean p, String n, int vi, int opcode) {
		flag = p;
		labelText = n;
		width = vi;
		this.opcode = opcode;
	}
	/**
	 * The arguments map in order to paramE, paramA, paramD, xPos and yPos, whatever the opcode.
	 */
	public Instruction(int q, int oc, int vi, int mi,int v, int opcode) {
		paramE = q;
		paramA = oc;
		paramD = vi;
		xPos = mi;
		yPos = v;
		this.opcode = opcode;
	}

}
