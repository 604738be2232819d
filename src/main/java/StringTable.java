/*
 * Reads one record of strings from a stream, skipping the first entry records and storing the next
 * one's text and answers.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class StringTable {
	public char[] chars = null;
	public Glyph[] answers;
	public static int[] indexes;

	public StringTable() {
	}

	final void load(DataInputStream dis, int entry) throws IOException {
		int i1;
		// Each skipped record is a string, a count byte, that many string-and-byte pairs, then
		// seven strings.
		for(int j = 0; j < entry; j++) {
			dis.readUTF();
			i1 = dis.readByte();
			for(int k = 0; k < i1; k++) {
				dis.readUTF();
				dis.readByte();
			}

			for(int l = 0; l < 7; l++) {
				dis.readUTF();
			}
		}

		chars = dis.readUTF().toCharArray();
		// Count byte n gives n scored answers followed by seven unscored strings, e.g. n 5 makes
		// 12 Glyphs.
		answers = new Glyph[(i1 = dis.readByte()) + 7];

		for(int i3 = 0; i3 < i1 + 7; i3++) {
			if(i3 < i1) {
				String s = dis.readUTF();
				byte byte0 = dis.readByte();
				answers[i3] = new Glyph();
				answers[i3].points = byte0;
				answers[i3].chars = s.toCharArray();
				answers[i3].length = s.length();
			} else {
				String s1 = dis.readUTF();
				answers[i3] = new Glyph();
				answers[i3].points = 0;
				answers[i3].chars = s1.toCharArray();
				answers[i3].length = s1.length();
			}
		}
	}
}
