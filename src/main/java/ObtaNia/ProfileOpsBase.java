package ObtaNia;

/**
 * Base type for the profile operations. It adds nothing to ActionBase.
 */
class ProfileOpsBase
   extends ActionBase
{
}
