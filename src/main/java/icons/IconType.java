/*
 * Maps each icon name to one character of a bundled icon font. toString turns the stored code
 * point into a one-character string for display in that font, and getFontPath gives the asset path
 * of the font file.
 */
package icons;

// Glyph code points in the icon font
public enum IconType {
  FACEBOOK(0xE900),
  INFO(0xE901),
  SHARE(0xE902),
  LINK2(0xE903),
  LINK(0xE904),
  TWEET(0xE905),
  LOAD(0xE906),
  TVCAST(0xE907),
  TV(0xE908),
  MOBILE(0xE909),
  TVQUE(0xE90A),
  PLAYNEXT(0xE90B),
  ADDTOQUE(0xE90C),
  SETTINGS(0xE90D),
  SHARE_01(0xE90E),
  VOLUME(0xE90F),
  CENTERPLAY(0xE910),
  PLAY(0xE911),
  EXITFULLSCREEN(0xE912),
  FULLSCREEN(0xE913),
  MUTE_01(0xE914),
  MUTE(0xE915),
  REPLAY(0xE916),
  PAUSE(0xE917),
  PIP(0xEA39);

  private int code;

  IconType(int code) {
    this.code = code;
  }

  @Override
  public String toString() {
    // Every code here is at most 0xEA39, which fits in 16 bits, so the cast to char keeps the
    // value and yields exactly one character.
    return Character.toString((char) code);
  }

  public static String getFontPath() {
    return "fonts/jalnelin_mobile.ttf";
  }
}
