package ObtaNia;

import java.util.zip.Inflater;

/** 
 * Inflates raw deflate data: the zlib header and footer are read by ZlibInputStream.
 */
class ZlibInflater
	extends Inflater
{

	ZlibInflater()
	{
		super(true);
	}
}
