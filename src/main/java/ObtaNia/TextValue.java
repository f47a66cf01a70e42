package ObtaNia;

/** A text value: the name of the file that IdocSender writes to. */
public class TextValue extends IdocSegment
{
}
