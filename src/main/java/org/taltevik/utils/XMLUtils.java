package org.taltevik.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a content file. Layout (direct children of the root element only):
 * 
 * <pre>
 * &lt;content&gt;
 *   &lt;dataType name="title" code="0"/&gt;
 *   &lt;entity name="GalleryPoint" guid="301" timestamp="1700000000000"&gt;
 *     &lt;attribute name="title"&gt;Still life&lt;/attribute&gt;
 *     &lt;command name="moveFile"&gt;cz/thumbs/A01.png&lt;/command&gt;
 *   &lt;/entity&gt;
 *   &lt;command name="moveFolder"&gt;cz/cards&lt;/command&gt;
 * &lt;/content&gt;
 * </pre>
 * 
 * The guid of an entity is a plain number and its timestamp is optional. Values are the
 * element texts, taken as they are.
 */
public class XMLUtils {

	/**
	 * Tag names are matched exactly against getNodeName, so a prefixed or differently cased
	 * element is ignored.
	 */
	private static final String ELEMENT_DATA_TYPE = "dataType";

	private static final String ELEMENT_ENTITY = "entity";

	private static final String ELEMENT_ATTRIBUTE = "attribute";

	private static final String ELEMENT_COMMAND = "command";

	/**
	 * Data type declarations of the document, in document order.
	 */
	public static Iterable<DataTypeAttribute> attributeDataTypeIterator(Document doc) {
		List<DataTypeAttribute> result = new ArrayList<DataTypeAttribute>();
		// DOM getAttribute returns "" for a missing attribute. A dataType without code therefore
		// fails in parseNumber with DATA_FORMAT_ERROR.
		for (Element element : childElements(doc.getDocumentElement(), ELEMENT_DATA_TYPE)) {
			result.add(new DataTypeAttribute(element.getAttribute("name"),
					parseNumber(element.getAttribute("code")).intValue()));
		}
		return result;
	}

	/**
	 * Entities of the document, in document order. Each call reads the document again.
	 */
	public static Iterable<XmlEntity> entityIterator(Document doc) {
		List<XmlEntity> result = new ArrayList<XmlEntity>();
		// Every XmlEntity parses its guid and timestamp at construction. One bad entity fails the
		// whole call, and no partial list is returned.
		for (Element element : childElements(doc.getDocumentElement(), ELEMENT_ENTITY)) {
			result.add(new XmlEntity(element));
		}
		return result;
	}

	/**
	 * Command elements directly under element; commands of nested entities are not included.
	 */
	public static CommandIterator commandIterator(Element element) {
		return new CommandIterator(element);
	}

	private static List<Element> childElements(Element parent, String tagName) {
		List<Element> result = new ArrayList<Element>();
		NodeList children = parent.getChildNodes();
		// Only direct children are checked: text, comments and deeper elements with the same tag
		// are skipped.
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& tagName.equals(node.getNodeName()))
				result.add((Element) node);
		}
		return result;
	}

	private static Long parseNumber(String value) {
		try {
			// Long.valueOf does not trim, so " 301" fails. A leading + or - is accepted.
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			throw new ImporterException(Reason.DATA_FORMAT_ERROR,
					"Not a number: " + value, e);
		}
	}

	/**
	 * Declares the data type code of an attribute or command name.
	 */
	public static class DataTypeAttribute {

		private final String name;

		private final int dataType;

		public DataTypeAttribute(String name, int dataType) {
			this.name = name;
			this.dataType = dataType;
		}

		public String getName() {
			return name;
		}

		public int getDataType() {
			return dataType;
		}
	}

	/**
	 * One entity element: name, guid, optional timestamp, attributes and commands.
	 */
	public static class XmlEntity {

		private final Element element;

		private final String entityName;

		private final long guid;

		private final Long timestamp;

		private final Map<String, String> attributes = new LinkedHashMap<String, String>();

		public XmlEntity(Element element) {
			this.element = element;
			entityName = element.getAttribute("name");
			// The guid is required: a missing attribute reads as "" and throws DATA_FORMAT_ERROR.
			guid = parseNumber(element.getAttribute("guid")).longValue();
			String timestampValue = element.getAttribute("timestamp");
			// An empty timestamp attribute counts as missing and gives null, not 0.
			timestamp = timestampValue.length() == 0 ? null : parseNumber(timestampValue);
			for (Element attribute : childElements(element, ELEMENT_ATTRIBUTE)) {
				// Text is taken untrimmed and includes all nested text. A repeated name keeps its
				// first position but takes the last value.
				attributes.put(attribute.getAttribute("name"), attribute.getTextContent());
			}
		}

		public String getEntityName() {
			return entityName;
		}

		public long getGuid() {
			return guid;
		}

		/**
		 * Timestamp compared with the local entity's one; null when the element has none.
		 */
		public Long getTimestamp() {
			return timestamp;
		}

		public Iterable<String> getAttributeNames() {
			return attributes.keySet();
		}

		public String getAttributeValue(String attributeName) {
			// Gives null for a name the element does not carry.
			return attributes.get(attributeName);
		}

		public CommandIterator getCommands() {
			// Reads the element again on each call, so every call returns a new CommandIterator.
			return commandIterator(element);
		}
	}

	/**
	 * The command elements directly under one element, in document order.
	 */
	public static class CommandIterator implements Iterable<CommandElement> {

		private final List<CommandElement> commands = new ArrayList<CommandElement>();

		public CommandIterator(Element element) {
			// A command without a name attribute gets "" as its name. Its value is the untrimmed
			// text content.
			for (Element command : childElements(element, ELEMENT_COMMAND)) {
				commands.add(new CommandElement(command.getAttribute("name"), command
						.getTextContent()));
			}
		}

		@Override
		public Iterator<CommandElement> iterator() {
			return commands.iterator();
		}
	}

	/**
	 * A command: its name selects the data type, its value is the path or URL.
	 */
	public static class CommandElement {

		private final String commandName;

		private final String commandValue;

		public CommandElement(String commandName, String commandValue) {
			this.commandName = commandName;
			this.commandValue = commandValue;
		}

		public String getCommandName() {
			return commandName;
		}

		public String getCommandValue() {
			return commandValue;
		}
	}

}
