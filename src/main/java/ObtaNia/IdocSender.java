/*
 * Builds IDocs from a segment type definition and hands them to an SAP system through the
 * inherited function-call connection, or writes them as XML or as fixed-width flat text. A type is
 * loaded into the flat segments list either from the system with importIdocSchema or from an XML
 * schema with parseSchema. linkSegments then joins those definitions into a parent/child tree,
 * which the Segment* getters browse through currentIndex. appendSegment copies type nodes into a
 * separate instance tree under rootSegment, and sendIdoc or writeIdoc walk that tree depth first,
 * together with the header values held in controlRecord. The type has to be loaded before segments
 * are appended, and release clears the type list, the instance tree, the buffers and the output
 * stream in one step.
 */
package ObtaNia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

public class IdocSender extends SapConnection {

	/**
	 * Header values shared by every output path: writeControlRecordValues copies them into the
	 * control table, and writeControlRecord and writeControlRecordFields render them as text. Both
	 * schema loaders set its IDOCTYP and CIMTYP, and sendSingle overwrites its DOCNUM from the
	 * system's answer.
	 */
	protected CounterSet controlRecord;
	/**
	 * Filled only by readIdocStatus, which clears it before storing the latest status.
	 */
	private IdocStatus exportData;
	/**
	 * Type definitions in schema order, one SegmentNode per segment type; currentIndex and each
	 * parent index point into this list, not into the instance tree under rootSegment.
	 */
	protected Vector segments;
	/**
	 * Selected position in segments for the Segment* getters; reset sets it to -1, and any value
	 * outside the list makes those getters return -1 or an empty string.
	 */
	protected int currentIndex;
	/**
	 * Invisible top node of the instance tree; its children are the top-level segments that get
	 * sent or written, while the type definitions stay in segments.
	 */
	protected SegmentNode rootSegment;
	/**
	 * Most recently appended instance segment; appendSegment starts its parent search here, and
	 * clearSegments points it back at rootSegment.
	 */
	private SegmentNode lastSegment;

	/**
	 * Type description, taken from the DESCRP response parameter or from the schema's top
	 * annotation.
	 */
	protected IdocSegment documentation;

	private int transferMode;
	/**
	 * Character set name handed to OutputStreamWriter when a writer is created; it can be read or
	 * changed through the "Encoding" config property, and reset leaves it as it is.
	 */
	protected IdocSegment encoding;
	protected int lineSuffix;

    /**
     * Receives the output when neither a file name nor an output stream is set; writeIdoc clears
     * it at the start of each call, so it holds one IDoc at a time.
     */
    protected ByteStream byteBuffer;
	/**
	 * Holds the target file name set by setStringData; a non-empty value makes flushOutput open
	 * that file when no output stream is set.
	 */
	protected TextValue stringBuffer;

	/**
	 * Together with append, decides in openFile what happens when the target file already exists.
	 */
	protected boolean overwrite;
	protected boolean append;

	/**
	 * Running number of the next flat-file segment line; writeIdoc starts it at 1 and
	 * writeSegmentRecord increments it after each line.
	 */
	protected int segmentCount;

	protected OutputStream outputStream = null;
	protected Writer writer = null;

	/**
	 * currentIndex keeps Java's default of 0 here instead of reset's -1; with the empty type list
	 * both count as no selection.
	 */
	public IdocSender(Object connection, Object jcoDestination) {
		super(connection, jcoDestination);
		controlRecord = new CounterSet();
		exportData = new IdocStatus();
		segments = new Vector();
		rootSegment = new SegmentNode();
		documentation = new IdocSegment();
		encoding = new IdocSegment();
		encoding.set("ASCII");
		byteBuffer = new ByteStream();
		stringBuffer = new TextValue();
		rootSegment.setName("root");
		// Starting from the root means the first appendSegment accepts only a segment type with no
		// parent.
		lastSegment = rootSegment;
	}

	/**
	 * Returns the sender to its empty state without touching the encoding or replacing the
	 * controlRecord object; release calls it before closing the connection.
	 */
	private void reset() {

		currentIndex = -1;
		transferMode = 0;
		overwrite = false;
		append = false;
		lineSuffix = 0;
		segmentCount = 0;

		byteBuffer.clear();
		stringBuffer.clear();
		documentation.clear();

		controlRecord.reset();
		segments.clear();
		// clearSegments empties the instance tree and also moves lastSegment back to the root, so
		// the next appendSegment starts a new document.
		clearSegments();
		exportData.clear();

		// The output stream here may be one the caller supplied through setOutputStream; it is
		// flushed and closed here, while closeWriter leaves it open.
		if (outputStream != null) {
			try {
				outputStream.flush();
				outputStream.close();
			}
			catch (IOException e) {
				throw new EncodeException(841, "Error when closing output stream: " + e.getMessage());
			}
			finally {
				// The reference is dropped even when close fails, so a second reset does not try
				// to close the same stream again.
				outputStream = null;
			}
		}

	}

	// Receives every chunk written by writeString; does nothing here.
	public void writeBytes(byte[] data) {
	}

    /**Closes the connection.*/
	@Override
	public int release() {

		// The reset runs first, so local streams are closed even if the connection close fails, and
		// the connection is released even if closing the output stream fails.
		int result;
		try {
			reset();
		}
		finally {
			result = super.release();
		}
		return(result);

	}

	/**
	 * Returns the children that linkSegments attached to the selected type definition, or a new
	 * empty Vector when no valid index is selected.
	 */
	public Vector getChildSegments() {

		if (isValidIndex(currentIndex)) {
			return (getCurrentSegment().getChildren());
		}
		else {
			return (new Vector());
		}

	}

	/**
	 *
	 * ControlRecord property.
	 *
	 */
	public CounterSet getControlRecord() {
		return(controlRecord);
	}

	/**
	 * Replacing the object redirects every later send, write and status read to the new header
	 * values.
	 */
	public void setControlRecord(CounterSet value) {
		controlRecord = value;
	}

	/**
	 *
	 * ExportData property.
	 *
	 */
	public IdocStatus getExportData() {
		return(exportData);
	}

	public void setExportData(IdocStatus value) {
		exportData = value;
	}

    /**Specifies a sending style: 0-Send asynchronously (default), 1-Send synchronously.*/
	public int getTransferMode() {
		return(transferMode);
	}

    /**Specifies a sending style: 0-Send asynchronously (default), 1-Send synchronously.*/
	public int setTransferMode(int value) {

		// Only 0 and 1 are accepted; any other value raises 843 and keeps the previous mode, and 0
		// is returned on success.
		if (value == 0 || value == 1) {
			transferMode = value;
		}
		else {
			throw new EncodeException(843, "Invalid transfer mode.");
		}
		return(0);

	}

	/**
	 * Checks against the type list, so an index valid for the instance tree can still be refused
	 * here.
	 */
	protected boolean isValidIndex(int index) {
		if (index >= 0 && index < segments.size()) {
			return(true);
		}
		else {
			return(false);
		}
	}

	/**
	 * Performs no bounds check; every caller in this class tests isValidIndex first.
	 */
	protected SegmentNode getCurrentSegment() {
		return ((SegmentNode)segments.get(currentIndex));
	}

	/**
	 * Counts only the top-level instance segments; nested children are not included.
	 */
	protected int getRootSegmentCount() {
		return(rootSegment.getChildCount());
	}

	/**
	 * Adds directly at the top level without moving lastSegment, unlike appendSegment.
	 */
	protected void addSegment(SegmentNode segment) {
		rootSegment.addChild(segment);
	}

	protected void clearSegments() {
		rootSegment.clearChildren();
		lastSegment = rootSegment;
	}

	/**
	 * Returns null for an index outside the top-level instance segments instead of throwing.
	 */
	protected SegmentNode getSegment(int index) {
		if (index >= 0 && index < getRootSegmentCount()) {
			return(rootSegment.getChild(index));
		}
		else {
			return(null);
		}
	}

	/**
	 * Depth-first, pre-order search of the instance tree, one top-level segment after another; the
	 * first match wins and null means no segment has that name.
	 */
	protected SegmentNode findSegment(String type) {

		SegmentNode found = null;

		for (int i = 0; i < rootSegment.getChildCount(); i++) {

			found = findSegmentRecursive(type, rootSegment.getChild(i));
			if (found != null) {
				break;
			}
		}

		return(found);

	}

	/**
	 * Searches the whole schema from its root for an element declaration whose name attribute
	 * equals target, leaving the navigator on the match; sResult must be empty on entry and stays
	 * empty when nothing matches.
	 */
	protected void collectElementPath(XmlNavigator xml, String target, IdocSegment sResult) {

		IdocSegment xmlPath = new IdocSegment();

		xml.select("/");
		xmlPath.set(xml.getPath());
		searchElementPath(xml, target, xmlPath.getText(), 0, sResult);

	}

	/**
	 * Depth-first search below path: type 0 matches an "element" node whose name attribute equals
	 * target, type 1 matches a node whose local name equals target, and the first hit's path goes
	 * into sResult.
	 */
	protected void searchElementPath(XmlNavigator xml, String target, String path, int iSearchType, IdocSegment sResult) {

		IdocSegment xmlPath = new IdocSegment();

		xmlPath.set(path);
		xml.select(xmlPath.getText());

		if (iSearchType == 0 && compareText(xml.getLocalName(), "element") == 0 && compareText(xml.getAttribute("name"), target) == 0) {
			sResult.set(xmlPath.getText());
			return;
		}
		else if (iSearchType == 1 && compareText(xml.getLocalName(), target) == 0) {
			sResult.set(xmlPath.getText());
			return;
		}

		// The child count and the path length are taken before the loop because each select and
		// each recursive call moves the navigator; every pass rebuilds its child path from
		// startingLength and selects it again.
		int rootLength = xml.getChildCount();
		int startingLength = xmlPath.length();

		// Child paths are 1-based, so the second child of "/a" is addressed as "/a/[2]".
		for (int i = 1; i <= rootLength; i++) {

			xmlPath.setLength(startingLength);
			xmlPath.append("/[");
			xmlPath.append(i);
			xmlPath.append("]");
			xml.select(xmlPath.getText());

			if (iSearchType == 0 && compareText(xml.getLocalName(), "element") == 0 && compareText(xml.getAttribute("name"), target) == 0) {
				sResult.set(xmlPath.getText());
				return;
			}
			else if (iSearchType == 1 && compareText(xml.getLocalName(), target) == 0) {
				sResult.set(xmlPath.getText());
				return;
			}

			searchElementPath(xml, target, xmlPath.getText(), iSearchType, sResult);
			// A non-empty result means the recursive call found a match, so the remaining siblings
			// are skipped.
			if (sResult.length() > 0) {
				break;
			}

		}

	}

	/**
	 * A node whose name matches is returned without searching its own children.
	 */
	private SegmentNode findSegmentRecursive(String type, SegmentNode child) {

		SegmentNode found = null;

		if (compareText(type, child.getName()) == 0) {
			found = child;
		}
		else {
			for (int i = 0; i < child.getChildCount(); i++) {
				found = findSegmentRecursive(type, child.getChild(i));
				if (found != null) {
					break;
				}
			}
		}

		return(found);

	}

	/**
	 *
	 * SegmentCount property.
	 *
	 */
	public int getSegmentCount() {
		// Counts type definitions, not the segments added to the IDoc.
		return(segments.size());
	}

	/**
	 *
	 * SegmentLevel property.
	 *
	 */
	public int getSegmentLevel() {
		int iSegmentLevel;
		if (isValidIndex(currentIndex)) {
			iSegmentLevel = getCurrentSegment().getLevel();
		}
		else {
			iSegmentLevel = -1;
		}
		return(iSegmentLevel);
	}

	/**
	 *
	 * SegmentType property.
	 *
	 */
	public String getSegmentType() {
		// Returns the same name as getSegmentName.
		String sSegmentType;
		if (isValidIndex(currentIndex)) {
			sSegmentType = getCurrentSegment().getName();
		}
		else {
			sSegmentType = "";
		}
		return(sSegmentType);
	}

	/**
	 *
	 * SegmentNumber property.
	 *
	 */
	public int getSegmentNumber() {
		int iSegmentNumber;
		if (isValidIndex(currentIndex)) {
			iSegmentNumber = getCurrentSegment().getNumber();
		}
		else {
			iSegmentNumber = -1;
		}
		return(iSegmentNumber);
	}

	/**
	 *
	 * Index property.
	 *
	 */
	public int getCurrentIndex() {
		return(currentIndex);
	}

	/**
	 * Any index outside the type list raises 432 and keeps the previous selection; 0 is returned
	 * on success.
	 */
	public int setCurrentIndex(int value) {

		if (isValidIndex(value)) {
			currentIndex = value;
		}
		else {
			throw new EncodeException(432, "Invalid index (out of bounds).");
		}

		return(0);

	}

	/**
	 *
	 * SegmentParentIndex property.
	 *
	 */
	public int getSegmentParentIndex() {
		int iSegmentParentIndex;
		if (isValidIndex(currentIndex)) {
			// This is the position of the parent definition in segments, as set by linkSegments.
			iSegmentParentIndex = getCurrentSegment().getParentIndex();
		}
		else {
			iSegmentParentIndex = -1;
		}
		return(iSegmentParentIndex);
	}

	/**
	 *
	 * SegmentDepth property.
	 *
	 */
	public int getSegmentDepth() {
		int iSegmentDepth;
		if (isValidIndex(currentIndex)) {
			iSegmentDepth = getCurrentSegment().getDepth();
		}
		else {
			iSegmentDepth = -1;
		}
		return(iSegmentDepth);
	}

	/**
	 *
	 * SegmentName property.
	 *
	 */
	public String getSegmentName() {
		String sSegmentName;
		if (isValidIndex(currentIndex)) {
			sSegmentName = getCurrentSegment().getName();
		}
		else {
			sSegmentName = "";
		}
		return(sSegmentName);
	}

	/**
	 *
	 * SegmentData property.
	 *
	 */
	public String getSegmentData() {
		String sSegmentData;
		if (isValidIndex(currentIndex)) {
			// Returns the segment definition text from SEGMENTDEF, which is also what the
			// "SegmentType" config property reads.
			sSegmentData = getCurrentSegment().getDefinition();
		}
		else {
			sSegmentData = "";
		}
		return(sSegmentData);
	}

	/**
	 *
	 * SegmentDescription property.
	 *
	 */
	public String getSegmentDescription() {
		String sSegmentDescription;
		if (isValidIndex(currentIndex)) {
			sSegmentDescription = getCurrentSegment().getDescription();
		}
		else {
			sSegmentDescription = "";
		}
		return(sSegmentDescription);
	}

	/**
	 *
	 * SegmentLength property.
	 *
	 */
	public int getSegmentLength() {
		int iSegmentLength;
		if (isValidIndex(currentIndex)) {
			iSegmentLength = getCurrentSegment().getLength();
		}
		else {
			iSegmentLength = -1;
		}
		return(iSegmentLength);
	}

	/**
	 *
	 * Overwrite property.
	 *
	 */
	public boolean isOverwrite() {
		return(overwrite);
	}

	public int setOverwrite(boolean value) {
		overwrite = value;
		return(0);
	}

	/**
	 *
	 * Append property.
	 *
	 */
	public boolean isAppend() {
		return(append);
	}

	public int setAppend(boolean value) {
		append = value;
		return(0);
	}

	/**
	 *
	 * ByteBuffer property.
	 *
	 */
	public byte[] getByteBuffer() {
		return(byteBuffer.getBytes());
	}

	/**
	 *
	 * StringBuffer property.
	 *
	 */
	public String getStringBuffer() {
		return(stringBuffer.getText());
	}

	/**
	 * A non-empty file name drops the output stream reference without closing it, so the file
	 * becomes the target; an empty name leaves the stream in place.
	 */
	public void setStringData(String value) {
		stringBuffer.setText(value);
		if (stringBuffer.length() > 0) {
			outputStream = null;
		}
	}

	/**
	 *
	 * Suffix property.
	 *
	 */
    /**Specifies the end of line character: 0-CRLF (default), 1-CR, 2-LF.*/
	public int getSuffix() {
		return(lineSuffix);
	}

    /**Specifies the end of line character: 0-CRLF (default), 1-CR, 2-LF.*/
	public int setSuffix(int value) {

		// Only 0, 1 and 2 are accepted; any other value raises 842 and keeps the previous suffix.
		if (value >= 0 && value <= 2) {
			lineSuffix = value;
		}
		else {
			throw new EncodeException(842, "Invalid suffix value.");
		}
		return(0);

	}

	/**
	 * Reads a segment type from the connected system with IDOCTYPE_READ_COMPLETE and rebuilds the
	 * type list from the PT_SEGMENTS and PT_FIELDS tables; the connection has to be usable and the
	 * instance tree is left as it is.
	 */
	public void importIdocSchema(String schemaName, String cimType) {

		int i = 0;
		int j = 0;

		// Emptied first so a second import does not mix two types in one list.
		segments.clear();
		this.setFunctionName("IDOCTYPE_READ_COMPLETE");
		this.retrieveFunctionInfo();
		this.setRequestParameter("PI_IDOCTYP", schemaName);
		this.setRequestParameter("PI_CIMTYP", cimType);
		// Version and release are passed as fixed values.
		this.setRequestParameter("PI_VERSION", "3");
		this.setRequestParameter("PI_RELEASE", "    ");
		this.executeFunction();

		// The type description comes from the scalar DESCRP response parameter; when it is absent
		// the previous description stays.
		for (i = 0; i < responseParameters.size(); i++) {
			RequestParameter param = (RequestParameter)responseParameters.get(i);
			if (compareText(param.getName(), "DESCRP") == 0) {
				documentation.set(param.getValue());
				break;
			}
		}

		// If no table has this name, the loop ends with the last table selected, so the name is
		// checked again below before any rows are read.
		for (i = 0; i < getTableCount(); i++) {
			selectTable(i);
			if (compareText(getTableName(), "PT_SEGMENTS") == 0) {
				break;
			}
		}

		if (compareText(getTableName(), "PT_SEGMENTS") != 0) {
			throw new EncodeException(840, "Error importing IDoc Schema (PT_SEGMENTS table parameter not found).");
		}

		for (i = 0; i < getRowCount(); i++) {

			selectRow(i);

			IdocSegment sSEGTYP = new IdocSegment();
			IdocSegment sSEGDEF = new IdocSegment();
			IdocSegment sDocumentation = new IdocSegment();
			IdocSegment sPARPNO = new IdocSegment();
			IdocSegment sOCCMIN = new IdocSegment();
			IdocSegment sOCCMAX = new IdocSegment();
			IdocSegment sHLEVEL = new IdocSegment();
			IdocSegment sSEGNO = new IdocSegment();
			IdocSegment sMaxLength = new IdocSegment();

			// Each column is read as raw bytes and turned into text; columns not named below are
			// ignored.
			for (j = 0; j < getColumns().size(); j++) {

				IdocSegment sColumnName = new IdocSegment();
				ByteStream bColumnValue = new ByteStream();
				ColumnValue xColumn = (ColumnValue)getColumns().get(j);

				sColumnName.set(xColumn.getName());
				bColumnValue.setBytes(xColumn.getBinaryValue());

				if (sColumnName.isEqual("SEGMENTTYP")) {
					sSEGTYP.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("SEGMENTDEF")) {
					sSEGDEF.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("DESCRP")) {
					sDocumentation.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("PARPNO")) {
					sPARPNO.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("OCCMAX")) {
					sOCCMAX.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("OCCMIN")) {
					sOCCMIN.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("HLEVEL")) {
					sHLEVEL.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("NR")) {
					sSEGNO.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("SEGLEN")) {
					sMaxLength.set(bColumnValue.getString());
				}

			}

			SegmentNode xSeg = new SegmentNode();
			xSeg.setNumber(sSEGNO.toInt());
			xSeg.setName(sSEGTYP.getText());
			xSeg.setDefinition(sSEGDEF.getText());
			xSeg.setDescription(sDocumentation.getText());
			xSeg.setLevel(sHLEVEL.toInt());
			xSeg.setMaxOccurs(sOCCMAX.toInt());
			xSeg.setMinOccurs(sOCCMIN.toInt());
			xSeg.setLength(sMaxLength.toInt());

			int iPARPNO = sPARPNO.toInt();
			// PARPNO holds the parent's NR, and the parent is looked up only among rows already
			// added; a parent row that comes later leaves the parent name empty, so the segment is
			// linked as a top-level type.
			if (iPARPNO != 0) {

				IdocSegment sParent = new IdocSegment();

				for (j = 0; j < segments.size(); j++) {
					SegmentNode xParent = (SegmentNode)segments.get(j);
					if (xParent.getNumber() == iPARPNO) {
						sParent.set(xParent.getName());
						break;
					}
				}

				if (sParent.length() > 0) {
					xSeg.setParentName(sParent.getText());
				}

			}

			segments.add(xSeg);

		}

		for (i = 0; i < getTableCount(); i++) {
			selectTable(i);
			if (compareText(getTableName(), "PT_FIELDS") == 0) {
				break;
			}
		}

		if (compareText(getTableName(), "PT_FIELDS") != 0) {
			throw new EncodeException(840, "Error importing IDoc Schema (PT_FIELDS table parameter not found).");
		}

		// Each field row is attached to the type definition with the same SEGMENTTYP; rows with an
		// empty or unknown type are dropped.
		for (i = 0; i < getRowCount(); i++) {

			selectRow(i);

			IdocSegment sSEGTYP = new IdocSegment();
			IdocSegment sFIELDNAME = new IdocSegment();
			IdocSegment sDocumentation = new IdocSegment();
			IdocSegment iEXTLEN = new IdocSegment();
			IdocSegment iDATATYPE = new IdocSegment();
			IdocSegment iBYTE_FIRST = new IdocSegment();

			for (j = 0; j < getColumns().size(); j++) {

				IdocSegment sColumnName = new IdocSegment();
				ByteStream bColumnValue = new ByteStream();
				ColumnValue xColumn = (ColumnValue)getColumns().get(j);

				sColumnName.set(xColumn.getName());
				bColumnValue.setBytes(xColumn.getBinaryValue());

				if (sColumnName.isEqual("SEGMENTTYP")) {
					sSEGTYP.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("FIELDNAME")) {
					sFIELDNAME.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("EXTLEN")) {
					iEXTLEN.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("DESCRP")) {
					sDocumentation.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("DATATYPE")) {
					iDATATYPE.set(bColumnValue.getString());
				}
				else if (sColumnName.isEqual("BYTE_FIRST")) {
					iBYTE_FIRST.set(bColumnValue.getString());
				}

			}

			SegmentNode xSeg = null;
			if (sSEGTYP.length() > 0) {

				for (j = 0; j < segments.size(); j++) {
					SegmentNode xParentSegment = (SegmentNode)segments.get(j);
					if (compareText(xParentSegment.getName(), sSEGTYP.getText()) == 0) {
						xSeg = xParentSegment;
						break;
					}
				}

				if (xSeg != null) {
					// The offset passed is BYTE_FIRST minus 64, so a BYTE_FIRST of 70 gives an
					// offset of 6.
					xSeg.addField(sFIELDNAME.getText(), sDocumentation.getText(), iDATATYPE.getText(), iEXTLEN.toInt(), iBYTE_FIRST.toInt() - 64);
				}

			}

		}

		// Linking runs after both tables are read, so each definition already has its fields when
		// it is attached to its parent.
		linkSegments();

		// The control record's type fields are set from the arguments used for the import, so that
		// later sends carry the same schema.
		controlRecord.setIdoctyp(schemaName);
		controlRecord.setCimtyp(cimType);

	}

	/**
	 * Builds the type list from XML schema text: the element declared with name IDOC is located,
	 * and each child of its sequence is parsed as a level-1 segment with no parent name.
	 */
	public void parseSchema(String xmlSchema) {

		XmlNavigator xml = new XmlNavigator();
		xml.setInput(xmlSchema);

		IdocSegment xmlPath = new IdocSegment();
		int i = 0;
		int j = 0;

		xmlPath.set("/schema/element/annotation/documentation");
		if (xml.exists(xmlPath.getText())) {
			xml.select(xmlPath.getText());
			documentation.set(xml.getText());
		}
		else {
			documentation.clear();
		}

		xmlPath.clear();
		// Cleared first because the search stops as soon as its result is non-empty.
		collectElementPath(xml, "IDOC", xmlPath);

		if (xmlPath.length() == 0) {
			throw new EncodeException(849, "Invalid XML schema file, can not find xml element with name 'IDOC'.");
		}

		xmlPath.append("/complexType/sequence");
		xml.select(xmlPath.getText());

		int startingLength = xmlPath.length();
		int rootLength = xml.getChildCount();

		// The loop counts from 0 while navigator paths are 1-based, hence i + 1.
		for (i = 0; i < rootLength; i++) {
			xmlPath.setLength(startingLength);
			xmlPath.append("/[");
			xmlPath.append(i + 1);
			xmlPath.append("]");
			parseElement("", xml, xmlPath.getText(), 1);
		}
		linkSegments();

	}

	/**
	 * Reads the latest status of the document whose number is in DOCNUM, through three calls in
	 * order: open for read, read last status, close read. SOAP connections and an empty DOCNUM are
	 * refused with 848.
	 */
	public void readIdocStatus() {

		if (isSoapConnection()) {
			throw new EncodeException(848, "This method is not supported when using SOAP.");
		}

		if (getLength(controlRecord.getDocnum()) == 0) {
			throw new EncodeException(848, "Document number is empty, please set DOCNUM property in ControlRecordData.");
		}

		int i = 0;

		// Call mode 0, the same mode sendSingle uses.
		this.setCallMode(0);
		this.setFunctionName("EDI_DOCUMENT_OPEN_FOR_READ");
		this.retrieveFunctionInfo();
		this.setRequestParameter("DOCUMENT_NUMBER", controlRecord.getDocnum());
		this.setRequestParameter("DB_READ_OPTION", "Y");
		this.executeFunction();

		this.setFunctionName("EDI_DOCUMENT_READ_LAST_STATUS");
		this.retrieveFunctionInfo();
		this.setRequestParameter("DOCUMENT_NUMBER", controlRecord.getDocnum());
		this.executeFunction();

		for (i = 0; i < getTableCount(); i++) {
			selectTable(i);
			if (compareText(getTableName(), "STATUS") == 0) {
				break;
			}
		}

		if (compareText(getTableName(), "STATUS") != 0) {
			throw new EncodeException(848, "Error getting IDoc Status (STATUS structure parameter not found)");
		}

		int j = 0;

		IdocSegment sSTATUS = new IdocSegment();
		IdocSegment sSTATXT = new IdocSegment();
		IdocSegment sSTAPA1 = new IdocSegment();
		IdocSegment sSTAPA2 = new IdocSegment();
		IdocSegment sSTAPA3 = new IdocSegment();
		IdocSegment sSTAPA4 = new IdocSegment();
		IdocSegment sCREDAT = new IdocSegment();
		IdocSegment sCRETIM = new IdocSegment();

		// Only the first row of STATUS is read.
		selectRow(0);

		for (j = 0; j < getColumns().size(); j++) {

			IdocSegment sColumnName = new IdocSegment();
			ByteStream bColumnValue = new ByteStream();
			ColumnValue xColumn = (ColumnValue)getColumns().get(j);

			sColumnName.set(xColumn.getName());
			bColumnValue.setBytes(xColumn.getBinaryValue());

			if (compareText(sColumnName.getText(), "STATUS") == 0) {
				sSTATUS.set(bColumnValue.getString());
			}
			else if (compareText(sColumnName.getText(), "STATXT") == 0) {
				sSTATXT.set(bColumnValue.getString());
			}
			else if (compareText(sColumnName.getText(), "STAPA1") == 0) {
				sSTAPA1.set(bColumnValue.getString());
			}
			else if (compareText(sColumnName.getText(), "STAPA2") == 0) {
				sSTAPA2.set(bColumnValue.getString());
			}
			else if (compareText(sColumnName.getText(), "STAPA3") == 0) {
				sSTAPA3.set(bColumnValue.getString());
			}
			else if (compareText(sColumnName.getText(), "STAPA4") == 0) {
				sSTAPA4.set(bColumnValue.getString());
			}
			else if (compareText(sColumnName.getText(), "CREDAT") == 0) {
				sCREDAT.set(bColumnValue.getString());
			}
			else if (compareText(sColumnName.getText(), "CRETIM") == 0) {
				sCRETIM.set(bColumnValue.getString());
			}

		}

		// The four status parameters fill their placeholders, so "Error &1" with STAPA1 "X"
		// becomes "Error X".
		sSTATXT.replace("&1", sSTAPA1.getText());
		sSTATXT.replace("&2", sSTAPA2.getText());
		sSTATXT.replace("&3", sSTAPA3.getText());
		sSTATXT.replace("&4", sSTAPA4.getText());

		// Cleared first so fields from a previous status do not survive when a column is missing.
		exportData.clear();
		exportData.setStatus(sSTATUS.getText());
		exportData.setStatusText(sSTATXT.getText());
		exportData.setCreationDate(sCREDAT.getText());
		exportData.setCreationTime(sCRETIM.getText());

		this.setFunctionName("EDI_DOCUMENT_CLOSE_READ");
		this.retrieveFunctionInfo();
		this.setRequestParameter("DOCUMENT_NUMBER", controlRecord.getDocnum());
		this.executeFunction();

	}

	/**
	 * Needs at least one top-level segment; mode 0 sends through IDOC_INBOUND_ASYNCHRONOUS, and
	 * mode 1 sends through IDOC_INBOUND_SINGLE, the only mode allowed over SOAP.
	 */
	public void sendIdoc() {

		if (getRootSegmentCount() == 0) {
			throw new EncodeException(847, "Data record is empty.");
		}

		if (isSoapConnection() && transferMode == 0) {
			throw new EncodeException(847, "TransferMode must be set to Sync when using SOAP.");
		}

		if (transferMode == 0) {
			sendAsynchronous();
		}
		else {
			sendSingle();
		}

	}

	/**
	 * Setting a stream clears any file name, so the stream and a file are never both targets;
	 * closeWriter leaves this stream open, and reset closes it.
	 */
	public void setOutputStream(OutputStream value) {

		outputStream = value;
		if (stringBuffer.length() > 0) {
			stringBuffer.clear();
		}

	}

	/**
	 * Each string goes first to writeBytes, then into byteBuffer when neither a file name nor a
	 * stream is set, else to the writer that flushOutput created.
	 */
	protected void writeString(String value) {

		if (value == null) {
			return;
		}

		writeBytes(ByteUtils.toBytes(value));

		if (stringBuffer.length() == 0 && outputStream == null) {
			byteBuffer.append(value);
		}
		else if (writer != null) {
			try {
				writer.write(value);
			}
			catch (IOException e) {
				throw new EncodeException(844, "Error when writing data: " + e.getMessage());
			}
		}

	}

	/**
	 * Suffix 1 gives CR, 2 gives LF, and 0 or any other stored value gives CRLF.
	 */
	protected void writeLineEnding() {
		if (lineSuffix == 1) {
			writeString("\r");
		}
		else if (lineSuffix == 2) {
			writeString("\n");
		}
		else {
			writeString("\r\n");
		}
	}

	/**
	 * Appends an EDI_DC40 element holding one child element per header field to s, in the same
	 * field order as the flat record; the caller writes s.
	 */
	protected void writeControlRecord(IdocSegment s) {

		s.append("<EDI_DC40>");
		writeElement("TABNAM", controlRecord.getTabnam(), s);
		writeElement("MANDT", controlRecord.getMandt(), s);
		writeElement("DOCNUM", controlRecord.getDocnum(), s);
		writeElement("DOCREL", controlRecord.getDocrel(), s);
		writeElement("STATUS", controlRecord.getStatus(), s);
		writeElement("DIRECT", controlRecord.getDirect(), s);
		writeElement("OUTMOD", controlRecord.getOutmod(), s);
		writeElement("EXPRSS", controlRecord.getExprss(), s);
		writeElement("TEST", controlRecord.getTest(), s);
		writeElement("IDOCTYP", controlRecord.getIdoctyp(), s);
		writeElement("CIMTYP", controlRecord.getCimtyp(), s);
		writeElement("MESTYP", controlRecord.getMestyp(), s);
		writeElement("MESCOD", controlRecord.getMescod(), s);
		writeElement("MESFCT", controlRecord.getMesfct(), s);
		writeElement("STD", controlRecord.getStd(), s);
		writeElement("STDVRS", controlRecord.getStdvrs(), s);
		writeElement("STDMES", controlRecord.getStdmes(), s);
		writeElement("SNDPOR", controlRecord.getSndpor(), s);
		writeElement("SNDPRT", controlRecord.getSndprt(), s);
		writeElement("SNDPFC", controlRecord.getSndpfc(), s);
		writeElement("SNDPRN", controlRecord.getSndprn(), s);
		writeElement("SNDSAD", controlRecord.getSndsad(), s);
		writeElement("SNDLAD", controlRecord.getSndlad(), s);
		writeElement("RCVPOR", controlRecord.getRcvpor(), s);
		writeElement("RCVPRT", controlRecord.getRcvprt(), s);
		writeElement("RCVPFC", controlRecord.getRcvpfc(), s);
		writeElement("RCVPRN", controlRecord.getRcvprn(), s);
		writeElement("RCVSAD", controlRecord.getRcvsad(), s);
		writeElement("RCVLAD", controlRecord.getRcvlad(), s);
		writeElement("CREDAT", controlRecord.getCredat(), s);
		writeElement("CRETIM", controlRecord.getCretim(), s);
		writeElement("REFINT", controlRecord.getRefint(), s);
		writeElement("REFGRP", controlRecord.getRefgrp(), s);
		writeElement("REFMES", controlRecord.getRefmes(), s);
		writeElement("ARCKEY", controlRecord.getArckey(), s);
		writeElement("SERIAL", controlRecord.getSerial(), s);
		s.append("</EDI_DC40>");

	}

	/**
	 * Only the value is escaped; the tag name is appended as given.
	 */
	protected void writeElement(String name, String value, IdocSegment s) {
		s.append("<");
		s.append(name);
		s.append(">");
		s.appendEscaped(value);
		s.append("</");
		s.append(name);
		s.append(">");
	}

	/**
	 * Creates the writer before any output: an output stream takes priority over a file name, and
	 * with neither the writer stays null and writeString collects into byteBuffer.
	 */
	protected void flushOutput() {
		if (outputStream != null) {
			createWriter(outputStream, encoding.getText());
		}
		else if (stringBuffer.length() > 0) {
			openFile(stringBuffer.getText(), encoding.getText());
		}
	}

	/**
	 * Writes the XML declaration, an opening element named after MESTYP when MESTYP is non-empty,
	 * and then the IDOC element; with MESTYP "ABC" the text is the declaration, then
	 * "<ABC><IDOC>".
	 */
	protected void writeXmlHeader() {

		IdocSegment s = new IdocSegment();
		s.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");

		if (getLength(controlRecord.getMestyp()) > 0) {
			s.append("<");
			s.append(controlRecord.getMestyp());
			s.append(">");
		}
		s.append("<IDOC>");
		writeString(s.getText());

	}

	/**
	 * Flushes the writer, but closes it only when it wraps a file this class opened (no output
	 * stream set), so a caller's stream stays open; the field is cleared so the next writeIdoc
	 * creates a new writer.
	 */
	protected void closeWriter() throws EncodeException {
		if (writer != null) {
			try {
				writer.flush();
				if (outputStream == null) {
					writer.close();
				}
				writer = null;
			}
			catch (IOException e) {
				throw new EncodeException(844, "Error when closing stream " + e.getMessage());
			}
		}
	}

	/**
	 * Closes the elements in reverse order of writeXmlHeader, and uses the MESTYP value current at
	 * the time of the call.
	 */
	protected void writeIdocFooter() {

		IdocSegment s = new IdocSegment();
		s.append("</IDOC>");
		if (getLength(controlRecord.getMestyp()) > 0) {
			s.append("</");
			s.append(controlRecord.getMestyp());
			s.append(">");
		}
		writeString(s.getText());

	}

	/**
	 * An existing file is refused with 306 unless append or overwrite is set; overwrite deletes it
	 * first, so with both set the append starts on an empty file.
	 */
	private void openFile(String fileName, String encoding) throws EncodeException {
		try {
			File file = new File(fileName);
			if (file.exists() & !append & !overwrite) {
				String sError = "File \"" + fileName + "\" exists, but Overwrite and Append properties are both false.";
				throw new EncodeException(306, sError);
			}
			if (file.exists() && overwrite) {
				file.delete();
			}
			OutputStream outStream = new FileOutputStream(file, append);
			try {
				createWriter(outStream, encoding);
			}
			catch (EncodeException e) {
				// The file stream is closed before the error is passed on, so a bad encoding name
				// does not leave the file open.
				outStream.close();
				throw e;
			}
		}
		catch (IOException e) {
			throw new EncodeException(844, "Error when opening file: " + e.getMessage());
		}
	}

	/**
	 * An unknown encoding name makes OutputStreamWriter throw UnsupportedEncodingException, an
	 * IOException, which is reported as 844.
	 */
	private void createWriter(OutputStream outStream, String encoding) throws EncodeException {
		try {
			writer = new OutputStreamWriter(outStream, encoding);
		}
		catch (IOException e) {
			throw new EncodeException(844, "Error when creating stream writer: " + EncodeException.messageOf(e));
		}
	}

	/**
	 * In the flat format a top-level segment has parent number "000000" and level 1; otherwise the
	 * segment is written as XML.
	 */
	protected void writeSegment(SegmentNode xSegment, boolean idocFormat) {
		if (idocFormat) {
			writeSegmentRecord(xSegment, "000000", 1);
		}
		else {
			writeSegmentBody(xSegment);
		}
	}

	/**
	 * Writes one fixed-width line and then, recursively, one line per child: segment type padded
	 * to 30, MANDT to 3, DOCNUM to 16, then the segment number (width 6), the parent number and
	 * the level (width 2), then the data.
	 */
	private void writeSegmentRecord(SegmentNode xSegment, String parentSegmentNumber, int level) {

		IdocSegment iLine = new IdocSegment();
		IdocSegment iSegmentNumber = new IdocSegment();
		IdocSegment iLevel = new IdocSegment();
		IdocSegment iData = new IdocSegment();

		// The segment number comes from segmentCount, which writeIdoc starts at 1 and which is only
		// incremented after the line is written, so every child sees its parent's final number.
		SegmentNode.formatNumber(segmentCount, 6, iSegmentNumber);
		SegmentNode.formatNumber(level, 2, iLevel);

		xSegment.writeData(iData);
		// The definition text is used when it is non-empty, otherwise the segment name;
		// writeDataSegment chooses SEGNAM the same way.
		String sSegmentType = getLength(xSegment.getDefinition()) > 0 ? xSegment.getDefinition() : xSegment.getName();
		writePadded(sSegmentType, 30, iLine);
		writePadded(controlRecord.getMandt(), 3, iLine);
		writePadded(controlRecord.getDocnum(), 16, iLine);
		iLine.append(iSegmentNumber.getText());
		iLine.append(parentSegmentNumber);
		iLine.append(iLevel.getText());
		// The data goes through the same NumberFormatter step as in writeDataSegment, so the flat
		// file and the sent table carry the same data text.
		iData.set(NumberFormatter.format(iData.getText()));
		iLine.append(iData.getText());

		writeString(iLine.getText());
		writeLineEnding();
		// Incrementing after the line but before the children numbers segments in pre-order: a
		// top-level A gets 1, its child B gets 2, and the next top-level C gets 3.
		segmentCount++;

		if (xSegment.getChildCount() > 0) {

			for (int i = 0; i < xSegment.getChildCount(); i++) {
				// Each child receives this segment's formatted number as its parent number and one
				// level deeper.
				writeSegmentRecord(xSegment.getChild(i), iSegmentNumber.getText(), level + 1);
			}

		}

	}

	/**
	 * Writes the XML form of one segment built by SegmentNode.writeXml.
	 */
	private void writeSegmentBody(SegmentNode xSegment) {
		IdocSegment s = new IdocSegment();
		xSegment.writeXml(s);
		writeString(s.getText());
	}

	protected void writeControlRecordTo(IdocSegment idoc) {
		writeControlRecordFields(controlRecord, idoc);
	}

	/**
	 * Appends the header as one fixed-width record; the widths add up to 524 characters, and each
	 * value is padded or cut to its width by writePadded.
	 */
	public static void writeControlRecordFields(CounterSet controlRecord, IdocSegment idoc) {

		writePadded(controlRecord.getTabnam(), 10, idoc);
		writePadded(controlRecord.getMandt(), 3, idoc);
		writePadded(controlRecord.getDocnum(), 16, idoc);
		writePadded(controlRecord.getDocrel(), 4, idoc);
		writePadded(controlRecord.getStatus(), 2, idoc);
		writePadded(controlRecord.getDirect(), 1, idoc);
		writePadded(controlRecord.getOutmod(), 1, idoc);
		writePadded(controlRecord.getExprss(), 1, idoc);
		writePadded(controlRecord.getTest(), 1, idoc);
		writePadded(controlRecord.getIdoctyp(), 30, idoc);
		writePadded(controlRecord.getCimtyp(), 30, idoc);
		writePadded(controlRecord.getMestyp(), 30, idoc);
		writePadded(controlRecord.getMescod(), 3, idoc);
		writePadded(controlRecord.getMesfct(), 3, idoc);
		writePadded(controlRecord.getStd(), 1, idoc);
		writePadded(controlRecord.getStdvrs(), 6, idoc);
		writePadded(controlRecord.getStdmes(), 6, idoc);
		writePadded(controlRecord.getSndpor(), 10, idoc);
		writePadded(controlRecord.getSndprt(), 2, idoc);
		writePadded(controlRecord.getSndpfc(), 2, idoc);
		writePadded(controlRecord.getSndprn(), 10, idoc);
		writePadded(controlRecord.getSndsad(), 21, idoc);
		writePadded(controlRecord.getSndlad(), 70, idoc);
		writePadded(controlRecord.getRcvpor(), 10, idoc);
		writePadded(controlRecord.getRcvprt(), 2, idoc);
		writePadded(controlRecord.getRcvpfc(), 2, idoc);
		writePadded(controlRecord.getRcvprn(), 10, idoc);
		writePadded(controlRecord.getRcvsad(), 21, idoc);
		writePadded(controlRecord.getRcvlad(), 70, idoc);
		writePadded(controlRecord.getCredat(), 8, idoc);
		writePadded(controlRecord.getCretim(), 6, idoc);
		writePadded(controlRecord.getRefint(), 14, idoc);
		writePadded(controlRecord.getRefgrp(), 14, idoc);
		writePadded(controlRecord.getRefmes(), 14, idoc);
		writePadded(controlRecord.getArckey(), 70, idoc);
		writePadded(controlRecord.getSerial(), 20, idoc);

	}

	/**
	 * Pads with spaces or cuts to exactly length characters, so "AB" at width 5 becomes "AB" plus
	 * three spaces and "ABCDEFG" at width 3 becomes "ABC".
	 */
	protected static void writePadded(String value, int length, IdocSegment s) {

		IdocSegment iString = new IdocSegment();
		iString.set(value);

		if (iString.length() <= length) {
			int iLength = length - iString.length();
			while (iLength-- > 0) {
				iString.append(' ');
			}
		}
		else {
			iString.setLength(length);
		}

		s.append(iString.getText());

	}

	/**
	 * Fills IDOC_CONTROL_REC_40 with one header row and IDOC_DATA_REC_40 with one row per instance
	 * segment, depth first, and then runs the call in call mode 1.
	 */
	private void sendAsynchronous() {

		this.setCallMode(1);
		this.setFunctionName("IDOC_INBOUND_ASYNCHRONOUS");
		this.retrieveFunctionInfo();

		// The control table has to be selected before writeControlRecordValues, which writes into
		// the selected table's first row.
		for (int i = 0; i < getTableCount(); i++) {
			selectTable(i);
			if (compareText(getTableName(), "IDOC_CONTROL_REC_40") == 0) {
				break;
			}
		}

		if (compareText(getTableName(), "IDOC_CONTROL_REC_40") != 0) {
			throw new EncodeException(847, "Table parameter IDOC_CONTROL_REC_40 not found.");
		}

		writeControlRecordValues();

		if (getRootSegmentCount() > 0) {

			for (int i = 0; i < getTableCount(); i++) {
				selectTable(i);
				if (compareText(getTableName(), "IDOC_DATA_REC_40") == 0) {
					break;
				}
			}

			if (compareText(getTableName(), "IDOC_DATA_REC_40") != 0) {
				throw new EncodeException(847, "Table parameter IDOC_DATA_REC_40 not found.");
			}

			// Each top-level segment starts with parent number 0 and level 1, and its children
			// follow it in the table.
			for (int i = 0; i < getRootSegmentCount(); i++) {
				writeDataSegment(getSegment(i), 0, 1);
			}

		}

		executeFunction();

	}

	/**
	 * Sends with IDOC_INBOUND_SINGLE and commit flag "X", then takes the new document number from
	 * PE_IDOC_NUMBER and raises 847 when PE_ERROR_PRIOR_TO_APPLICATION is "X".
	 */
	private void sendSingle() {

		this.setCallMode(0);
		this.setFunctionName("IDOC_INBOUND_SINGLE");
		this.retrieveFunctionInfo();
		// PI_DO_COMMIT is passed as "X".
		this.setRequestParameter("PI_DO_COMMIT", "X");

		for (int i = 0; i < getTableCount(); i++) {
			selectTable(i);
			if (compareText(getTableName(), "PI_IDOC_CONTROL_REC_40") == 0) {
				break;
			}
		}

		if (compareText(getTableName(), "PI_IDOC_CONTROL_REC_40") != 0) {
			throw new EncodeException(847, "Structure parameter PI_IDOC_CONTROL_REC_40 not found.");
		}

		writeControlRecordValues();

		int iRootSegmentCount = getRootSegmentCount();
		if (iRootSegmentCount > 0) {

			for (int i = 0; i < getTableCount(); i++) {
				selectTable(i);
				if (compareText(getTableName(), "PT_IDOC_DATA_RECORDS_40") == 0) {
					break;
				}
			}

			if (compareText(getTableName(), "PT_IDOC_DATA_RECORDS_40") != 0) {
				throw new EncodeException(847, "Table parameter PT_IDOC_DATA_RECORDS_40 not found.");
			}

			for (int i = 0; i < iRootSegmentCount; i++) {
				writeDataSegment(getSegment(i), 0, 1);
			}


		}

		executeFunction();
		boolean bError = false;

		// The loop reads every response parameter before any error is raised, so DOCNUM is updated
		// even when the send is reported as failed.
		for (int i = 0; i < responseParameters.size(); i++) {
			RequestParameter param = (RequestParameter)responseParameters.get(i);
			if (compareText(param.getName(), "PE_IDOC_NUMBER") == 0) {
				controlRecord.setDocnum(param.getValue());
			}
			else if (compareText(param.getName(), "PE_ERROR_PRIOR_TO_APPLICATION") == 0 && compareText(param.getValue(), "X") == 0) {
				bError = true;
			}
		}

		if (bError) {
			throw new EncodeException(847, "Sync send IDoc failed.");
		}

	}

	/**
	 * Maps a segment name to a type definition: it tries the exact name, then the name without its
	 * last three characters, and then the name with its second character swapped; names shorter
	 * than three characters give null.
	 */
	protected SegmentNode findSegmentForName(String segmentType) {

		if (getLength(segmentType) < 3) {
			return(null);
		}

		SegmentNode xSegment = null;
		IdocSegment sSegmentName = new IdocSegment();
		IdocSegment iSegmentVersion = new IdocSegment();

		sSegmentName.set(segmentType);
		xSegment = findTypeSegment(sSegmentName.getText());
		if (xSegment != null) {
			return(xSegment);
		}
		else {
			// The length guard above keeps this cut from going below zero, so "ABCDEF001" is
			// retried as "ABCDEF".
			sSegmentName.setLength(sSegmentName.length() - 3);
			xSegment = findTypeSegment(sSegmentName.getText());
			if (xSegment != null) {
				return(xSegment);
			}
		}

		// Swap the type/definition digit (1 <-> 2) and retry.
		sSegmentName.set(segmentType);
		boolean bHasVersion = sSegmentName.charAt(1) == '2';
		sSegmentName.substring(0, 1);

		iSegmentVersion.set(sSegmentName.getText());
		iSegmentVersion.append(bHasVersion ? "1" : "2");

		sSegmentName.set(segmentType);
		sSegmentName.removeLeading(2);
		iSegmentVersion.append(sSegmentName.getText());

		sSegmentName.set(iSegmentVersion.getText());
		xSegment = findTypeSegment(sSegmentName.getText());
		if (xSegment != null) {
			return(xSegment);
		}

		sSegmentName.substring(0, sSegmentName.length() - 3);
		xSegment = findTypeSegment(sSegmentName.getText());
		if (xSegment != null) {
			return(xSegment);
		}

		sSegmentName.substring(0, sSegmentName.length() - 1);
		return(xSegment);

	}

	/**
	 * Linear search of the type list; the first definition with that name wins, and null means
	 * none.
	 */
	private SegmentNode findTypeSegment(String segmentType) {

		SegmentNode xSegment = null;

		for (int i = 0; i < segments.size(); i++) {
			SegmentNode xSeg = (SegmentNode)segments.get(i);
			if (compareText(xSeg.getName(), segmentType) == 0) {
				xSegment = xSeg;
				break;
			}
		}

		return(xSegment);

	}

	/**
	 * Turns one schema element into a type definition. A ref attribute is followed to its
	 * declaration, whose attributes then replace those read here. An element without a name is
	 * skipped, and EDI_DC40 is read for control-record values instead. Simple children of its
	 * sequence become fields, and complex children become child segments one level deeper.
	 */
	private void parseElement(String parentName, XmlNavigator xml, String path, int level) {

		IdocSegment xmlPath = new IdocSegment();

		xmlPath.set(path);
		xml.select(xmlPath.getText());
		int startingLength = xmlPath.length();
		IdocSegment sName = new IdocSegment();
		IdocSegment iMin = new IdocSegment();
		IdocSegment iMax = new IdocSegment();
		IdocSegment sDocumentation = new IdocSegment();
		IdocSegment sRef = new IdocSegment();

		for (int i = 0; i < xml.getAttributeCount(); i++) {
			if (compareText("name", xml.getAttributeName(i)) == 0) {
				sName.set(xml.getAttributeValue(i));
			}
			else if (compareText("minOccurs", xml.getAttributeName(i)) == 0) {
				iMin.set(xml.getAttributeValue(i));
			}
			else if (compareText("maxOccurs", xml.getAttributeName(i)) == 0) {
				iMax.set(xml.getAttributeValue(i));
			}
			else if (compareText("ref", xml.getAttributeName(i)) == 0) {
				sRef.set(xml.getAttributeValue(i));
			}
		}

		// collectElementPath leaves the navigator on the referenced declaration, so the attributes
		// read below come from there, and its path becomes the base for the rest of this method.
		if (sRef.length() > 0) {
			xmlPath.clear();
			collectElementPath(xml, sRef.getText(), xmlPath);
			startingLength = xmlPath.length();
			if (startingLength == 0) {
				throw new EncodeException(849, "Invalid xml schema, can't find xml tag reference.");
			}
			for (int i = 0; i < xml.getAttributeCount(); i++) {
				if (compareText("name", xml.getAttributeName(i)) == 0) {
					sName.set(xml.getAttributeValue(i));
				}
				else if (compareText("minOccurs", xml.getAttributeName(i)) == 0) {
					iMin.set(xml.getAttributeValue(i));
				}
				else if (compareText("maxOccurs", xml.getAttributeName(i)) == 0) {
					iMax.set(xml.getAttributeValue(i));
				}
			}
		}

		if (sName.length() == 0) {
			return;
		}
		else if (sName.isEqual("EDI_DC40")) {
			parseSegmentChildren(xml, xmlPath.getText());
			return;
		}

		xmlPath.append("/annotation/documentation");
		if (xml.exists(xmlPath.getText())) {
			xml.select(xmlPath.getText());
			sDocumentation.set(xml.getText());
		}

		xmlPath.setLength(startingLength);
		SegmentNode xSegment = new SegmentNode();
		xSegment.setName(sName.getText());
		// Numbers are 1-based positions in segments, and a parent is added before its children, so
		// a parent's number is always lower than its children's.
		xSegment.setNumber(segments.size() + 1);
		xSegment.setMaxOccurs(iMax.toInt());
		xSegment.setMinOccurs(iMin.toInt());
		xSegment.setParentName(parentName);
		xSegment.setDescription(sDocumentation.getText());
		xSegment.setLevel(level);
		segments.add(xSegment);

		xmlPath.append("/complexType/sequence");
		xml.select(xmlPath.getText());
		// The index is taken now because the recursive calls below add more definitions after this
		// one.
		int iSegmentIndex = segments.size() - 1;
		int iChildCount = xml.getChildCount();
		IdocSegment iXPath = new IdocSegment();
		int iOffset = 0;

		for (int i = 0; i < iChildCount; i++) {

			iXPath.set(xmlPath.getText());
			iXPath.append("/[");
			iXPath.append(i + 1);
			iXPath.append("]");
			xml.select(iXPath.getText());

			String sRefElement = xml.getAttribute("ref");
			// A ref child is replaced by its declaration, so the field or child segment is built
			// from the declared element.
			if (getLength(sRefElement) > 0) {
				iXPath.clear();
				collectElementPath(xml, sRefElement, iXPath);
				if (iXPath.length() == 0) {
					throw new EncodeException(849, "Invalid xml schema, can't find xml tag reference.");
				}
				xml.select(iXPath.getText());
			}

			if (isSimpleElement(xml)) {

				IdocSegment sFieldName = new IdocSegment();
				IdocSegment sFieldDesc = new IdocSegment();
				IdocSegment iFieldLength = new IdocSegment();
				IdocSegment sFieldType = new IdocSegment();

				// The base length is taken after any ref substitution, so the sub-paths below are
				// appended to the declaration's path.
				int iFieldPathLength = iXPath.length();

				for (int y = 0; y < xml.getAttributeCount(); y++) {
					if (compareText("name", xml.getAttributeName(y)) == 0) {
						sFieldName.set(xml.getAttributeValue(y));
					}
					else if (compareText("type", xml.getAttributeName(y)) == 0) {
						sFieldType.set(xml.getAttributeValue(y));
					}
				}

				iXPath.append("/annotation/documentation");
				if (xml.exists(iXPath.getText())) {
					xml.select(iXPath.getText());
					sFieldDesc.set(xml.getText());
				}

				iXPath.setLength(iFieldPathLength);
				iXPath.append("/simpleType/restriction");
				if (xml.exists(iXPath.getText())) {
					xml.select(iXPath.getText());
					for (int k = 0; k < xml.getAttributeCount(); k++) {
						if (compareText("base", xml.getAttributeName(k)) == 0) {
							// A restriction base, when present, replaces the type attribute read
							// above.
							sFieldType.set(xml.getAttributeValue(k));
							break;
						}
					}
				}

				iXPath.setLength(iFieldPathLength);
				iXPath.append("/simpleType/restriction/maxLength");
				if (xml.exists(iXPath.getText())) {
					xml.select(iXPath.getText());
					for (int k = 0; k < xml.getAttributeCount(); k++) {
						if (compareText("value", xml.getAttributeName(k)) == 0) {
							iFieldLength.set(xml.getAttributeValue(k));
							break;
						}
					}
				}

				xSegment.addField(sFieldName.getText(), sFieldDesc.getText(), sFieldType.getText(), iFieldLength.toInt(), iOffset);
				// Offsets accumulate in sequence order, so fields of length 10, 4 and 3 get
				// offsets 0, 10 and 14, and the segment length ends at 17.
				iOffset += iFieldLength.toInt();
				xSegment.setLength(iOffset);
				segments.setElementAt(xSegment, iSegmentIndex);

			}
			else {
				// A complex child becomes a child segment with this segment's name as its parent
				// name.
				parseElement(xSegment.getName(), xml, iXPath.getText(), level + 1);
			}

		}

	}

	/**
	 * An element counts as simple when it has a type attribute, otherwise when a simpleType child
	 * comes before any complexType child; with neither it is treated as a segment.
	 */
	private boolean isSimpleElement(XmlNavigator xml) {

		String type = xml.getAttribute("type");
		if (getLength(type) > 0) {
			return(true);
		}

		int iChildCount = xml.getChildCount();
		for (int i = 0; i < iChildCount; i++) {
            // Child names can carry a namespace prefix, which compareTagName strips.
            type = xml.getChild(i).getName();
            if (compareTagName(type, "simpleType") == 0) {
            	return(true);
            }
            else if (compareTagName(type, "complexType") == 0) {
            	return(false);
            }
		}

		return(false);

	}

	/**
	 * Scans the EDI_DC40 sequence and copies the fixed attribute of the IDOCTYP and CIMTYP
	 * elements into controlRecord; no segment is created for it.
	 */
	private void parseSegmentChildren(XmlNavigator xml, String path) {

		IdocSegment xmlPath = new IdocSegment();

		xmlPath.set(path);
		xmlPath.append("/complexType/sequence");
		xml.select(xmlPath.getText());
		int startingLength = xmlPath.length();
		int iChildCount = xml.getChildCount();

		for (int i = 0; i < iChildCount; i++) {

			xmlPath.setLength(startingLength);
			xmlPath.append("/[");
			xmlPath.append(i + 1);
			xmlPath.append("]");
			xml.select(xmlPath.getText());

			IdocSegment element = new IdocSegment();
			element.set(xml.getQualifiedName());

			// endsWith also accepts prefixed names such as "xs:element".
			if (element.endsWith("element")) {

				boolean bIdocType = false;
				boolean bCimType = false;

				String sRef = xml.getAttribute("ref");
				// On success the navigator is left on the referenced declaration, so the name and
				// fixed attributes below are read from there.
				if (getLength(sRef) > 0) {
					IdocSegment iXPath2 = new IdocSegment();
					collectElementPath(xml, sRef, iXPath2);
					if (iXPath2.length() == 0) {
						throw new EncodeException(849, "Invalid xml schema, can't find xml tag reference.");
					}
				}

				for (int j = 0; j < xml.getAttributeCount(); j++) {
					if (compareText(xml.getAttributeName(j), "name") == 0) {
						if (compareText(xml.getAttributeValue(j), "IDOCTYP") == 0) {
							bIdocType = true;
							break;
						}
						else if (compareText(xml.getAttributeValue(j), "CIMTYP") == 0) {
							bCimType = true;
							break;
						}
					}
				}

				if (bIdocType) {
					for (int k = 0; k < xml.getAttributeCount(); k++) {
						if (compareText(xml.getAttributeName(k), "fixed") == 0) {
							controlRecord.setIdoctyp(xml.getAttributeValue(k));
							break;
						}
					}
				}

				if (bCimType) {
					for (int k = 0; k < xml.getAttributeCount(); k++) {
						if (compareText(xml.getAttributeName(k), "fixed") == 0) {
							controlRecord.setCimtyp(xml.getAttributeValue(k));
							break;
						}
					}
				}

			}

		}

	}

	/**
	 * Appends one data row per segment and then, recursively, one row per child: SEGNUM is the new
	 * row index plus 1, PSGNUM the parent's SEGNUM (0 at the top), and HLEVEL the depth starting
	 * at 1.
	 */
	private void writeDataSegment(SegmentNode xSegment, int iParentSegment, int iHierarchicalLevel) {

		IdocSegment iData = new IdocSegment();
		// Deriving the number from the row count keeps numbers in row order; a top-level A in row
		// 0 gets SEGNUM 1 and its child in row 1 gets SEGNUM 2 with PSGNUM 1 and HLEVEL 2.
		int iSegmentNumber = getRowCount();

		// The table is grown before the new row is selected, since row iSegmentNumber does not
		// exist until then.
		setRowCount(iSegmentNumber + 1);
		selectRow(iSegmentNumber);
		xSegment.writeData(iData);
		iData.set(NumberFormatter.format(iData.getText()));

		for (int i = 0; i < getColumns().size(); i++) {

			IdocSegment sColumnName = new IdocSegment();
			sColumnName.set(((ColumnValue)getColumns().get(i)).getName());

			if (sColumnName.isEqual("SEGNAM")) {
				setRecordValue(i, getLength(xSegment.getDefinition()) > 0 ? xSegment.getDefinition() : xSegment.getName());
			}
			else if (sColumnName.isEqual("MANDT")) {
				setRecordValue(i, controlRecord.getMandt());
			}
			else if (sColumnName.isEqual("DOCNUM")) {
				setRecordValue(i, controlRecord.getDocnum());
			}
			else if (sColumnName.isEqual("SEGNUM")) {
				IdocSegment s = new IdocSegment();
				s.append(iSegmentNumber + 1);
				setRecordValue(i, s.getText());
			}
			else if (sColumnName.isEqual("PSGNUM")) {
				IdocSegment s = new IdocSegment();
				s.append(iParentSegment);
				setRecordValue(i, s.getText());
			}
			else if (sColumnName.isEqual("HLEVEL")) {
				IdocSegment s = new IdocSegment();
				s.append(iHierarchicalLevel);
				setRecordValue(i, s.getText());
			}
			else if (sColumnName.isEqual("SDATA")) {
				setRecordValue(i, iData.getText());
			}
		}

		// Children are written after their parent's row, so rows follow the same pre-order as the
		// flat file.
		for (int i = 0; i < xSegment.getChildCount(); i++) {
			writeDataSegment(xSegment.getChild(i), iSegmentNumber + 1, iHierarchicalLevel + 1);
		}

	}

	/**
	 * Writes the header into row 0 of the selected table, matching columns by name; columns with
	 * other names keep their values.
	 */
	private void writeControlRecordValues() {

		setRowCount(1);
		selectRow(0);
		for (int i = 0; i < getColumns().size(); i++) {

			IdocSegment sColumnName = new IdocSegment();
			sColumnName.set(((ColumnValue)getColumns().get(i)).getName());

			if (sColumnName.isEqual("TABNAM")) {
				setRecordValue(i, controlRecord.getTabnam());
			}
			else if (sColumnName.isEqual("MANDT")) {
				setRecordValue(i, controlRecord.getMandt());
			}
			else if (sColumnName.isEqual("DOCNUM")) {
				setRecordValue(i, controlRecord.getDocnum());
			}
			else if (sColumnName.isEqual("DOCREL")) {
				setRecordValue(i, controlRecord.getDocrel());
			}
			else if (sColumnName.isEqual("STATUS")) {
				setRecordValue(i, controlRecord.getStatus());
			}
			else if (sColumnName.isEqual("DIRECT")) {
				setRecordValue(i, controlRecord.getDirect());
			}
			else if (sColumnName.isEqual("OUTMOD")) {
				setRecordValue(i, controlRecord.getOutmod());
			}
			else if (sColumnName.isEqual("EXPRSS")) {
				setRecordValue(i, controlRecord.getExprss());
			}
			else if (sColumnName.isEqual("TEST")) {
				setRecordValue(i, controlRecord.getTest());
			}
			else if (sColumnName.isEqual("IDOCTYP")) {
				setRecordValue(i, controlRecord.getIdoctyp());
			}
			else if (sColumnName.isEqual("CIMTYP")) {
				setRecordValue(i, controlRecord.getCimtyp());
			}
			else if (sColumnName.isEqual("MESTYP")) {
				setRecordValue(i, controlRecord.getMestyp());
			}
			else if (sColumnName.isEqual("MESCOD")) {
				setRecordValue(i, controlRecord.getMescod());
			}
			else if (sColumnName.isEqual("MESFCT")) {
				setRecordValue(i, controlRecord.getMesfct());
			}
			else if (sColumnName.isEqual("STD")) {
				setRecordValue(i, controlRecord.getStd());
			}
			else if (sColumnName.isEqual("STDVRS")) {
				setRecordValue(i, controlRecord.getStdvrs());
			}
			else if (sColumnName.isEqual("STDMES")) {
				setRecordValue(i, controlRecord.getStdmes());
			}
			else if (sColumnName.isEqual("SNDPOR")) {
				setRecordValue(i, controlRecord.getSndpor());
			}
			else if (sColumnName.isEqual("SNDPRT")) {
				setRecordValue(i, controlRecord.getSndprt());
			}
			else if (sColumnName.isEqual("SNDPFC")) {
				setRecordValue(i, controlRecord.getSndpfc());
			}
			else if (sColumnName.isEqual("SNDPRN")) {
				setRecordValue(i, controlRecord.getSndprn());
			}
			else if (sColumnName.isEqual("SNDSAD")) {
				setRecordValue(i, controlRecord.getSndsad());
			}
			else if (sColumnName.isEqual("SNDLAD")) {
				setRecordValue(i, controlRecord.getSndlad());
			}
			else if (sColumnName.isEqual("RCVPOR")) {
				setRecordValue(i, controlRecord.getRcvpor());
			}
			else if (sColumnName.isEqual("RCVPRT")) {
				setRecordValue(i, controlRecord.getRcvprt());
			}
			else if (sColumnName.isEqual("RCVPFC")) {
				setRecordValue(i, controlRecord.getRcvpfc());
			}
			else if (sColumnName.isEqual("RCVPRN")) {
				setRecordValue(i, controlRecord.getRcvprn());
			}
			else if (sColumnName.isEqual("RCVSAD")) {
				setRecordValue(i, controlRecord.getRcvsad());
			}
			else if (sColumnName.isEqual("RCVLAD")) {
				setRecordValue(i, controlRecord.getRcvlad());
			}
			else if (sColumnName.isEqual("CREDAT")) {
				setRecordValue(i, controlRecord.getCredat());
			}
			else if (sColumnName.isEqual("CRETIM")) {
				setRecordValue(i, controlRecord.getCretim());
			}
			else if (sColumnName.isEqual("REFINT")) {
				setRecordValue(i, controlRecord.getRefint());
			}
			else if (sColumnName.isEqual("REFINT")) {
				setRecordValue(i, controlRecord.getRefint());
			}
			else if (sColumnName.isEqual("REFGRP")) {
				setRecordValue(i, controlRecord.getRefgrp());
			}
			else if (sColumnName.isEqual("REFMES")) {
				setRecordValue(i, controlRecord.getRefmes());
			}
			else if (sColumnName.isEqual("ARCKEY")) {
				setRecordValue(i, controlRecord.getArckey());
			}
			else if (sColumnName.isEqual("SERIAL")) {
				setRecordValue(i, controlRecord.getSerial());
			}

		}

	}

	private void setRecordValue(int index, String value) {
		((ColumnValue)getColumns().get(index)).setValue(value);
	}

	/**
	 * "Encoding" reads or sets the writer's character set; "SegmentType" only supports reading and
	 * returns the selected definition text, so setting it has no effect and returns an empty
	 * string; everything else goes to the base class.
	 */
	@Override
	protected String processConfig(PropertyRequest pr) throws EncodeException {

		String sValue = "";

		if (pr.matches("Encoding")) {
			if (pr.isGet()) {
				sValue = encoding.getText();
			}
			else {
				encoding.set(pr.getValue());
			}
		}
		else if (pr.matches("SegmentType")) {
			if (pr.isGet()) {
				sValue = getSegmentData();
			}
		}
		else {
			sValue = super.processConfig(pr);
		}

		return(sValue);

	}

	/**
	 * Links each segment of the type to its parent segment, found by name, for SegmentParentIndex,
	 * SegmentDepth and getChildSegments.
	 */
	private void linkSegments() {
		for (int i = 0; i < segments.size(); i++) {
			SegmentNode xSeg = (SegmentNode)segments.get(i);
			for (int j = 0; j < segments.size(); j++) {
				SegmentNode xParent = (SegmentNode)segments.get(j);
				// The first definition with a matching name wins, so with duplicate names every
				// child links to the earliest one.
				if (compareText(xParent.getName(), xSeg.getParentName()) == 0) {
					xSeg.setParentIndex(j);
					xParent.addChild(xSeg);
					break;
				}
			}
		}
	}

	/** Compares two tag names without their prefixes. */
	private int compareTagName(String s1, String s2) {
		// The text after the first colon is compared, so "xs:simpleType" matches "simpleType";
		// without a colon indexOf gives -1 and the whole name is used.
		return compareText(s1.substring(s1.indexOf(':') + 1), s2.substring(s2.indexOf(':') + 1));
	}

	/**
	 * Adds a segment of the imported type to the IDoc and returns it, to set its fields. A segment
	 * with a parent in the type goes under the last added segment of that parent's type, found
	 * from the last added segment upwards. A name the type lacks (845), or a missing parent, is
	 * refused.
	 */
	public SegmentNode appendSegment(String segmentType) {

		SegmentNode xType = findSegmentForName(segmentType);
		if (xType == null) {
			throw new EncodeException(845, "Segment \"" + segmentType + "\" is not defined in the IDoc type.");
		}

		SegmentNode xParent = lastSegment;
		// Walks up from the last appended segment until a segment of the parent type is found;
		// after A and its child B, a new segment whose parent type is A moves from B up to A and
		// is added there.
		while (xParent != rootSegment && compareText(xParent.getName(), xType.getParentName()) != 0) {
			xParent = xParent.getParent();
		}
		if (xParent == rootSegment && getLength(xType.getParentName()) > 0) {
			throw new EncodeException(845, "Segment " + xType.getName() + " must follow a segment " + xType.getParentName() + ".");
		}

		// A copy is added so the type definition stays unchanged and each added segment holds its
		// own field values.
		lastSegment = xType.copy();
		xParent.addChild(lastSegment);
		return(lastSegment);

	}

	/**
	 * Writes the IDoc, its control record and then its segments, to the output stream, else to the
	 * file named by setStringData, else to ByteBuffer: as XML, or with idocFormat set as a flat
	 * file (one fixed-width line for the control record and one for each segment).
	 */
	public void writeIdoc(boolean idocFormat) {

		IdocSegment s = new IdocSegment();

		byteBuffer.clear();
		// Starting at 1 makes the first flat segment line number 1; the control record line
		// carries no segment number.
		segmentCount = 1;
		// The writer has to exist before the first writeString, otherwise output meant for a file
		// or stream would go only to writeBytes.
		flushOutput();

		if (idocFormat) {
			writeControlRecordTo(s);
			writeString(s.getText());
			writeLineEnding();
		}
		else {
			writeXmlHeader();
			writeControlRecord(s);
			writeString(s.getText());
		}

		for (int i = 0; i < getRootSegmentCount(); i++) {
			writeSegment(getSegment(i), idocFormat);
		}

		if (!idocFormat) {
			writeIdocFooter();
		}
		// Flushes the output, and also closes it when it is a file this class opened.
		closeWriter();

	}

}
