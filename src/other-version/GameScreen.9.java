/*
 * Code from another version, kept out of the build (not compiled): from GameScreen.9.java of the
 * first commit, the high-score list builders buildBlankText and buildNumberedList: nothing calls them, and
 * they read high-score data that exists nowhere.
 */
final class GameScreenOtherVersion9 {
    private static String buildBlankText() {
        StringBuffer sb = new StringBuffer(500);
        for (int i = 0; i < ((Object[]) null).length; i++) {
            sb.append('\u000b').append((String) null).append('\n');
        }
        return sb.toString();
    }

    private static String buildNumberedList() {
        int spaceWidth = billFont.measureChar(' ');
        StringBuffer sb = new StringBuffer(500);
        String[] answerOrds = new String[((Object[]) null).length];
        int ordWidth = 0;
        for (int i = 0; i < ((Object[]) null).length; i++) {
            answerOrds[i] = String.valueOf(i + 1);
            ordWidth = Math.max(ordWidth, billFont.measureString(answerOrds[i]));
        }
        int ordWidth2 = ordWidth + billFont.measureString(". ");
        for (int i2 = 0; i2 < ((Object[]) null).length; i2++) {
            String idStr = String.valueOf(((int[]) null)[i2]);
            int freeWidth = boundsW - 4 - 4 - 1 - ordWidth2 - billFont.measureString((String) null) - billFont.measureString(idStr);
            int padding = ordWidth - billFont.measureString(answerOrds[i2]);
            while (--padding >= 0) {
                sb.append('\u0002');
            }
            sb.append(answerOrds[i2]).append(". ").append((String) null);
            int spaces = freeWidth / spaceWidth;
            int excessWidth = freeWidth - spaces * spaceWidth;
            while (--spaces >= 0) {
                sb.append(' ');
            }
            while (--excessWidth >= 0) {
                sb.append('\u0002');
            }
            sb.append(idStr).append('\n');
        }
        return sb.toString();
    }

}
