import java.io.DataInputStream;
import java.io.IOException;

final class StringTable {
	public char[] chars = null;
	public Glyph[] glyphs;
	public static int[] indexes;

	public StringTable() {
	}

	final void load(DataInputStream dis, int i) throws IOException {
		int i1, i2;
		for(int j = 0; j < i; j++) {
			dis.readUTF();
			i1 = dis.readByte();
			for(int k = 0; k < i1; k++) {
				dis.readUTF();
				dis.readByte();
				i2 = 0;
			}

			for(int l = 0; l < 7; l++) {
				dis.readUTF();
			}
		}

		chars = dis.readUTF().toCharArray();
		glyphs = new Glyph[(i1 = dis.readByte()) + 7];
		int j1 = 0;

		for(int i3 = 0; i3 < i1 + 7; i3++) {
			if(i3 < i1) {
				String s = dis.readUTF();
				byte byte0 = dis.readByte();
				glyphs[i3] = new Glyph();
				glyphs[i3].style = byte0;
				glyphs[i3].chars = s.toCharArray();
				glyphs[i3].length = s.length();
			} else {
				String s1 = dis.readUTF();
				glyphs[i3] = new Glyph();
				glyphs[i3].style = 0;
				glyphs[i3].chars = s1.toCharArray();
				glyphs[i3].length = s1.length();
			}
		}
	}
}
