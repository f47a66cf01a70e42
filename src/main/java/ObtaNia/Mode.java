package ObtaNia;

/** The mode of the handlers that HandlerRegistry holds. */
enum Mode
{
	DEFAULT
}
