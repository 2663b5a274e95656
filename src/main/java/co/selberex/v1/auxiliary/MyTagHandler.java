package co.selberex.v1.auxiliary;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Lays out the list tags of a product description, which Html.fromHtml leaves to its caller on
 * older platforms: each list item starts a new bulleted line, and a list ends with a line break.
 */
public class MyTagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
					output.append("\n");
				}
				output.append("\u2022 ");
			}
		} else if (tag.equalsIgnoreCase("ul") && !opening) {
			output.append("\n");
		}
	}
}
