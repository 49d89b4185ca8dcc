package jalvitra.mobhis.mbcomuser.pfvaidebici;

public class Constants
{
    public static final String PREFS_NAME = "pfvaidebici";

    // The station service; its stand-in in stubs/ answers here.
    public static final String STATION_LIST_URL = "http://localhost:8089/stations";
    public static final String LOGIN_URL = "http://localhost:8089/login";
}
