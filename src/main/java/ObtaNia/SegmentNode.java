package ObtaNia;

import java.util.Vector;

/**
 * A segment of an IDoc type (IdocSender's segments: names, level, occurrences, length and fields)
 * or of an IDoc being built (the tree under IdocSender's root: a copy of its type's segment with
 * field values and child segments).
 */
public class SegmentNode
{
	/** A field: its name, text, data type, length and offset in the segment's data, and its value. */
	public static class Field
	{
		public final String name;
		public final String description;
		public final String type;
		public final int length;
		public final int offset;
		/**
		 * A value that is never set stays "", so writeXml leaves the field out and writeData
		 * writes only padding.
		 */
		public String value = "";

		Field(String name, String description, String type, int length, int offset)
		{
			this.name = name;
			this.description = description;
			this.type = type;
			this.length = length;
			this.offset = offset;
		}
	}

	private String name = "";
	private String definition = "";
	private String description = "";
	private String parentName = "";
	private int number;
	private int level;
	private int length;
	private int minOccurs;
	private int maxOccurs;
	private int parentIndex = -1;
	private SegmentNode parent;
	private final Vector children = new Vector();
	private final Vector<Field> fields = new Vector<Field>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/** The segment definition (the versioned name), or "". */
	public String getDefinition()
	{
		return definition;
	}

	public void setDefinition(String definition)
	{
		this.definition = definition;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/** The name of the parent segment in the type, or "" at the top. */
	public String getParentName()
	{
		return parentName;
	}

	public void setParentName(String parentName)
	{
		this.parentName = parentName;
	}

	public int getNumber()
	{
		return number;
	}

	public void setNumber(int number)
	{
		this.number = number;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	/** The length of the segment's data. */
	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public void setMinOccurs(int minOccurs)
	{
		this.minOccurs = minOccurs;
	}

	public void setMaxOccurs(int maxOccurs)
	{
		this.maxOccurs = maxOccurs;
	}

	/** The index of the parent segment in the type's segments, or -1. */
	public int getParentIndex()
	{
		return parentIndex;
	}

	public void setParentIndex(int parentIndex)
	{
		this.parentIndex = parentIndex;
	}

	public SegmentNode getParent()
	{
		return parent;
	}

	/** The number of segments above this one. */
	public int getDepth()
	{
		// The depth counts parent links, e.g. a top segment is 0 and its grandchild is 2.
		return parent == null ? 0 : parent.getDepth() + 1;
	}

	public Vector getChildren()
	{
		return children;
	}

	public int getChildCount()
	{
		return children.size();
	}

	public SegmentNode getChild(int index)
	{
		return (SegmentNode) children.get(index);
	}

	public void addChild(SegmentNode child)
	{
		// The child is not removed from an earlier parent's children, so adding it twice puts it
		// in two lists.
		child.parent = this;
		children.add(child);
	}

	public void clearChildren()
	{
		// The removed children keep their parent links.
		children.clear();
	}

	public void addField(String name, String description, String type, int length, int offset)
	{
		fields.add(new Field(name, description, type, length, offset));
	}

	/** Sets the value of a field; a name the segment lacks is refused (846). */
	public void setField(String fieldName, String value)
	{
		for (Field f : fields)
		{
			// The first field whose name matches, ignoring case, is set; any later field of that
			// name is not.
			if (f.name.equalsIgnoreCase(fieldName))
			{
				f.value = value;
				return;
			}
		}
		// Code 846 marks a field name the segment does not have.
		throw new EncodeException(846, "Field \"" + fieldName + "\" not found in segment " + name + ".");
	}

	/** A new segment of this segment's type, with its fields empty and no children. */
	SegmentNode copy()
	{
		// The copy has no parent, parentIndex -1 and new fields with empty values, so a type's
		// segment can be copied for each IDoc without sharing values.
		SegmentNode s = new SegmentNode();
		s.name = name;
		s.definition = definition;
		s.description = description;
		s.parentName = parentName;
		s.number = number;
		s.level = level;
		s.length = length;
		s.minOccurs = minOccurs;
		s.maxOccurs = maxOccurs;
		for (Field f : fields)
			s.addField(f.name, f.description, f.type, f.length, f.offset);
		return s;
	}

	/** Appends the segment's data: each field's value at its offset, padded or cut to its length. */
	public void writeData(IdocSegment data)
	{
		for (Field f : fields)
		{
			// Spaces fill from the data's current end up to the field's offset. For example, with
			// a length of 10 and an offset of 14, four spaces are added. This relies on the fields
			// being in ascending offset order.
			data.appendChars(f.offset - data.length(), ' ');
			IdocSender.writePadded(f.value, f.length, data);
		}
	}

	/** Appends the segment as an XML element: its fields that have a value, then its children. */
	public void writeXml(IdocSegment s)
	{
		// Every segment element carries SEGMENT="1", including the nested ones.
		s.append("<" + name + " SEGMENT=\"1\">");
		for (Field f : fields)
		{
			// Fields with an empty value are left out entirely, not written as empty elements.
			if (f.value.length() > 0)
			{
				s.append("<" + f.name + ">");
				// Values are escaped, but segment and field names are written as they are.
				s.appendEscaped(f.value);
				s.append("</" + f.name + ">");
			}
		}
		for (int i = 0; i < getChildCount(); i++)
			getChild(i).writeXml(s);
		s.append("</" + name + ">");
	}

	/** Sets the text to the number with leading zeros to the width. */
	public static void formatNumber(int value, int width, IdocSegment text)
	{
		// For example, 42 at width 6 gives "000042". A number with more digits than the width is
		// written in full, not cut.
		text.set(String.format("%0" + width + "d", value));
	}
}
