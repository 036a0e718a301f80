/*
 * Cuts a bitmap font out of one 8-pixel-high strip image and turns strings into arrays of glyph
 * images. The constructor fills a static table shared by all instances with crops of that strip,
 * each with its own horizontal offset and width. renderText then maps each character of a string
 * to one entry of that table, so a GlyphFont must be constructed before the first renderText call.
 * Callers draw the returned images side by side, moving right by each image's own width plus any
 * padding they choose.
 */
import javax.microedition.lcdui.Image;

final class GlyphFont {

    /**
     * Static, so every instance and the static renderText share it, and each construction replaces
     * it with a new array. Only indexes 0 to 46 are filled, and renderText never reads an index
     * above 46.
     */
    private static Image[] glyphs;

    /**
     * Each crop reloads the font resource and then takes a slice of it. Every call passes 0 as the
     * second number and 8 as the last, matching the 8px glyph height noted below, so only the
     * offset and the width change from glyph to glyph.
     */
    GlyphFont() {
        // An exception from any load or crop is printed and swallowed, so the constructor still
        // returns normally. Entries from the failing one onward stay null, and renderText hands
        // those nulls to its callers.
        try {
            //8px is the height of the glyph font
            glyphs = new Image[50];
            // Indexes 0 to 25 hold the letters in alphabet order. renderText uses each one for
            // both the uppercase and the lowercase character, so 'A' and 'a' both get this crop.
            glyphs[0] = Animation.cropImage(Image.createImage("/font.png"), 0, 0, 7, 8);
            glyphs[1] = Animation.cropImage(Image.createImage("/font.png"), 7, 0, 6, 8);
            glyphs[2] = Animation.cropImage(Image.createImage("/font.png"), 13, 0, 7, 8);
            glyphs[3] = Animation.cropImage(Image.createImage("/font.png"), 20, 0, 7, 8);
            glyphs[4] = Animation.cropImage(Image.createImage("/font.png"), 27, 0, 7, 8);
            glyphs[5] = Animation.cropImage(Image.createImage("/font.png"), 34, 0, 7, 8);
            glyphs[6] = Animation.cropImage(Image.createImage("/font.png"), 41, 0, 7, 8);
            glyphs[7] = Animation.cropImage(Image.createImage("/font.png"), 48, 0, 7, 8);
            // Widths differ per glyph: this one, used for 'I' and 'i', is 3 wide, while most
            // letters are 7. Layout code must therefore advance by each image's getWidth() rather
            // than by a fixed pitch.
            glyphs[8] = Animation.cropImage(Image.createImage("/font.png"), 54, 0, 3, 8);
            glyphs[9] = Animation.cropImage(Image.createImage("/font.png"), 58, 0, 5, 8);
            glyphs[10] = Animation.cropImage(Image.createImage("/font.png"), 63, 0, 7, 8);
            glyphs[11] = Animation.cropImage(Image.createImage("/font.png"), 71, 0, 7, 8);
            glyphs[12] = Animation.cropImage(Image.createImage("/font.png"), 78, 0, 7, 8);
            glyphs[13] = Animation.cropImage(Image.createImage("/font.png"), 86, 0, 7, 8);
            glyphs[14] = Animation.cropImage(Image.createImage("/font.png"), 93, 0, 7, 8);
            glyphs[15] = Animation.cropImage(Image.createImage("/font.png"), 100, 0, 7, 8);
            glyphs[16] = Animation.cropImage(Image.createImage("/font.png"), 107, 0, 7, 8);
            glyphs[17] = Animation.cropImage(Image.createImage("/font.png"), 114, 0, 7, 8);
            glyphs[18] = Animation.cropImage(Image.createImage("/font.png"), 121, 0, 7, 8);
            glyphs[19] = Animation.cropImage(Image.createImage("/font.png"), 129, 0, 7, 8);
            glyphs[20] = Animation.cropImage(Image.createImage("/font.png"), 136, 0, 7, 8);
            glyphs[21] = Animation.cropImage(Image.createImage("/font.png"), 143, 0, 7, 8);
            glyphs[22] = Animation.cropImage(Image.createImage("/font.png"), 150, 0, 7, 8);
            glyphs[23] = Animation.cropImage(Image.createImage("/font.png"), 157, 0, 7, 8);
            glyphs[24] = Animation.cropImage(Image.createImage("/font.png"), 164, 0, 7, 8);
            glyphs[25] = Animation.cropImage(Image.createImage("/font.png"), 171, 0, 6, 8);
            // Indexes 26 to 35 are the digits in the order 1 to 9 and then 0, matching the cases
            // in renderText.
            glyphs[26] = Animation.cropImage(Image.createImage("/font.png"), 178, 0, 3, 8);
            glyphs[27] = Animation.cropImage(Image.createImage("/font.png"), 181, 0, 7, 8);
            glyphs[28] = Animation.cropImage(Image.createImage("/font.png"), 188, 0, 7, 8);
            glyphs[29] = Animation.cropImage(Image.createImage("/font.png"), 195, 0, 7, 8);
            glyphs[30] = Animation.cropImage(Image.createImage("/font.png"), 202, 0, 7, 8);
            glyphs[31] = Animation.cropImage(Image.createImage("/font.png"), 209, 0, 7, 8);
            glyphs[32] = Animation.cropImage(Image.createImage("/font.png"), 216, 0, 7, 8);
            glyphs[33] = Animation.cropImage(Image.createImage("/font.png"), 223, 0, 7, 8);
            glyphs[34] = Animation.cropImage(Image.createImage("/font.png"), 230, 0, 7, 8);
            glyphs[35] = Animation.cropImage(Image.createImage("/font.png"), 237, 0, 7, 8);
            glyphs[36] = Animation.cropImage(Image.createImage("/font.png"), 244, 0, 7, 8);
            // Indexes 36 to 46 are, in order: + - * / ! . , ? @, then the fallback glyph used for
            // any unlisted character, then ':'.
            glyphs[37] = Animation.cropImage(Image.createImage("/font.png"), 251, 0, 4, 8);
            glyphs[38] = Animation.cropImage(Image.createImage("/font.png"), 256, 0, 6, 8);
            glyphs[39] = Animation.cropImage(Image.createImage("/font.png"), 262, 0, 7, 8);
            glyphs[40] = Animation.cropImage(Image.createImage("/font.png"), 269, 0, 3, 8);
            glyphs[41] = Animation.cropImage(Image.createImage("/font.png"), 273, 0, 2, 8);
            glyphs[42] = Animation.cropImage(Image.createImage("/font.png"), 276, 0, 3, 8);
            glyphs[43] = Animation.cropImage(Image.createImage("/font.png"), 279, 0, 6, 8);
            glyphs[44] = Animation.cropImage(Image.createImage("/font.png"), 285, 0, 6, 8);
            glyphs[45] = Animation.cropImage(Image.createImage("/font.png"), 292, 0, 4, 8);
            glyphs[46] = Animation.cropImage(Image.createImage("/font.png"), 299, 0, 2, 8);
        }catch(Exception e){System.out.println("Error:asd834"+e);}
    }

    /**
     * Returns one image per character, with the same length and order as the text. For example,
     * "Hi!" gives glyphs[7], glyphs[8] and glyphs[40], with widths 7, 3 and 3. An empty string
     * gives an empty array, and a null text throws at text.length(). The array holds references to
     * the shared table's images, not copies.
     */
    public static Image[] renderText(String text) {
         Image[] out = new Image[text.length()];
        for (int dell = 0; dell < text.length(); dell++) {
            // Letters match regardless of case, while digits and symbols match only the exact
            // listed character.
            switch (text.charAt(dell)) {
                case 'A':
                case 'a':
                    out[dell] = glyphs[0];
                    break;
                case 'B':
                case 'b':
                    out[dell] = glyphs[1];
                    break;
                case 'C':
                case 'c':
                    out[dell] = glyphs[2];
                    break;
                case 'D':
                case 'd':
                    out[dell] = glyphs[3];
                    break;
                case 'E':
                case 'e':
                    out[dell] = glyphs[4];
                    break;
                case 'F':
                case 'f':
                    out[dell] = glyphs[5];
                    break;
                case 'G':
                case 'g':
                    out[dell] = glyphs[6];
                    break;
                case 'H':
                case 'h':
                    out[dell] = glyphs[7];
                    break;
                case 'I':
                case 'i':
                    out[dell] = glyphs[8];
                    break;
                case 'J':
                case 'j':
                    out[dell] = glyphs[9];
                    break;
                case 'K':
                case 'k':
                    out[dell] = glyphs[10];
                    break;
                case 'L':
                case 'l':
                    out[dell] = glyphs[11];
                    break;
                case 'M':
                case 'm':
                    out[dell] = glyphs[12];
                    break;
                case 'N':
                case 'n':
                    out[dell] = glyphs[13];
                    break;
                case 'O':
                case 'o':
                    out[dell] = glyphs[14];
                    break;
                case 'P':
                case 'p':
                    out[dell] = glyphs[15];
                    break;
                case 'Q':
                case 'q':
                    out[dell] = glyphs[16];
                    break;
           	case 'R':
                case 'r':
                    out[dell] = glyphs[17];
                    break;
                case 'S':
                case 's':
                    out[dell] = glyphs[18];
                    break;
                case 'T':
                case 't':
                    out[dell] = glyphs[19];
                    break;
                case 'U':
                case 'u':
                    out[dell] = glyphs[20];
                    break;
                case 'V':
                case 'v':
                    out[dell] = glyphs[21];
                    break;
                case 'W':
                case 'w':
                    out[dell] = glyphs[22];
                    break;
                case 'X':
                case 'x':
                    out[dell] = glyphs[23];
                    break;
                case 'Y':
                case 'y':
                    out[dell] = glyphs[24];
                    break;
                case 'Z':
                case 'z':
                    out[dell] = glyphs[25];
                    break;
                case '1':
                    out[dell] = glyphs[26];
                    break;
                case '2':
                    out[dell] = glyphs[27];
                    break;
                case '3':
                    out[dell] = glyphs[28];
                    break;
                case '4':
                    out[dell] = glyphs[29];
                    break;
                case '5':
                    out[dell] = glyphs[30];
                    break;
                case '6':
                    out[dell] = glyphs[31];
                    break;
                case '7':
                    out[dell] = glyphs[32];
                    break;
                case '8':
                    out[dell] = glyphs[33];
                    break;
                case '9':
                    out[dell] = glyphs[34];
                    break;
                case '0':
                    out[dell] = glyphs[35];
                    break;
                case '+':
                    out[dell] = glyphs[36];
                    break;
                case '-':
                    out[dell] = glyphs[37];
                    break;
                case '*':
                    out[dell] = glyphs[38];
                    break;
                case '/':
                    out[dell] = glyphs[39];
                    break;
                case '!':
                    out[dell] = glyphs[40];
                    break;
                case '.':
                    out[dell] = glyphs[41];
                    break;
                case ',':
                    out[dell] = glyphs[42];
                    break;
                case '?':
                    out[dell] = glyphs[43];
                    break;
                case '@':
                    out[dell] = glyphs[44];
                    break;
                // ':' skips index 45, which is kept for the default case below.
                case ':':
                    out[dell] = glyphs[46];
                    break;
                // Space and every other unlisted character, such as '#' or '(', get glyph 45. This
                // keeps the output length equal to the input length.
                default:
                    out[dell] = glyphs[45];
                    break;
            }
        }
        return out;
    }
}
