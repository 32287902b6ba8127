/*
 * Wraps a layer number in a javascript: URL; for example, 2 gives "javascript:switchLayer(2)".
 */
package cz.valvatec.utils.surroundings;

public class SwitchMapLayerMessage {
	private final String content;

	public SwitchMapLayerMessage(int newLayer) {
		content = "javascript:switchLayer(" + newLayer + ")";
	}
	
	@Override
	public String toString() {
		return content;
	}
}
