/*
 * Opens a 300 by 300 window holding an AztecCode component for the first argument, or "Hello" when
 * none is given; closing the window disposes it.
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.peltanor.raztec.AztecCode;

/**
 * Shows the message given as the first argument as an Aztec symbol in a window.
 */
public class AztecExample {

	public static void main(String[] args) {
		AztecCode code=new AztecCode();
		code.setCode(args.length>0 ? args[0] : "Hello");

		Frame frame=new Frame("Aztec code");
		frame.add(code);
		frame.setSize(300,300);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				e.getWindow().dispose();
			}
		});
		frame.setVisible(true);
	}
}
