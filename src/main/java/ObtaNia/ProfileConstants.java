package ObtaNia;

/**
 * Provides shared constants used by the profile operations.
 * 
 */
class ProfileConstants
{
   // user of profile
   public static final        String ADMIN_USER = "admin";

   // build a common namespace used for all the profile's calls
   public static final        String PROFILE_NS = "<ns prefix='profile' " +
                                            "name='http://www.vendor.example/ns?ProfileOps/v1'/>";

   // build a common action input used for all the profile's calls
   public static final        String ACTION_INPUT = "<input name=action " +
                                                 "desc='The action to be performed on the profile.' " +
                                                 "values='get, update, delete, replace' default='get' " +
                                                 "req='true'/>";

   // build a common profile input used for all calls
   public static final        String PROFILE_INPUT = "<input name=profile:* " +
                                                 "desc='The profile attribute to be manipulated.'/>";

   // build a common profile output used for all calls
   public static final        String PROFILE_OUTPUT = "<output name=profile:* " +
                                                 "desc='The profile as a result of the action.'/>";
}
