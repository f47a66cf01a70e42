package ObtaNia;

/**
 * Base type for the profile operations. It adds nothing to OperationBase.
 */
class ProfileOpsBase
   extends OperationBase
{
}
