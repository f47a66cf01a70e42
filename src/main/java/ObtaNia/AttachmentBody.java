/*
 * Models a MIME part marked as an attachment, keeping its title as the part text and its content
 * as the part input stream. Every constructor leads to the four-argument one, which applies only
 * non-empty or non-null arguments and then sets the disposition to attachment.
 */
package ObtaNia;

import java.io.InputStream;

public class AttachmentBody
  extends MimePartBase
{
  public AttachmentBody()
  {
    this("", "", null, "");
  }
  
  public AttachmentBody(String title)
  {
    this(title, "", null, "");
  }
  
  public AttachmentBody(String path, String title)
  {
    this(title, path, null, "");
  }
  
  public AttachmentBody(String path, InputStream source)
  {
    this("", path, source, "");
  }
  
  public AttachmentBody(String path, InputStream source, String contentType)
  {
    this("", path, source, contentType);
  }
  
  /**
   * The path is set before the content, so setPath sees no content yet and leaves the file name
   * alone; setContent then copies the path into the file name. Each of the two setters copies the
   * path into the file name only once content is present, so either call order leaves the file
   * name matching the path.
   */
  public AttachmentBody(String title, String path, InputStream source, String contentType)
  {
    if (contentType.length() > 0) {
      setContentType(contentType);
    }
    if (title.length() > 0) {
      setTitle(title);
    }
    if (path.length() > 0) {
      setPath(path);
    }
    if (source != null) {
      setContent(source);
    }
    setDisposition("attachment");
  }
  
  public String getTitle()
  {
    return getText();
  }
  
  public InputStream getContent()
  {
    return getInputStream();
  }
  
  @Override
  public void setPath(String value)
  {
    super.setPath(value);
    if (getContent() != null) {
      setFileName(value);
    }
  }
  
  public void setTitle(String value)
  {
    setText(value);
  }
  
  public void setContent(InputStream source)
  {
    if (source != null) {
      setFileName(getPath());
    }
    setInputStream(source);
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
