package unnamed;

/**
 * Tags naming the component types
 */
interface ComponentTags
{
  public static String divTag       = "div";

  public static String htmlTag      = "html";

  public static String scriptTag    = "script";

  public static String urlTag    = "url";
}
