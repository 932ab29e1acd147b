/*
 * Maps integer codes to content types: DEFAULT has code 0, and parseCode returns null for any code
 * that no constant carries.
 */
package fr.telrobex.player.core.video;

public enum ContentType {
	DEFAULT(0);

	private int code;

    ContentType(int code) {
        this.code = code;
    }

    public static ContentType parseCode(int code) {
        for (ContentType contentType : values()) {
            if (contentType.code == code) {
                return contentType;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }
}
