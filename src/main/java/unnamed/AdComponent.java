/*
 * Defines the property set every ad component exposes and a static factory that picks a concrete
 * component class from a tag string. Callers get an instance from create, then fill it and read it
 * back through the abstract single-valued accessors and the list accessors. BaseAdComponent backs
 * all of these with fields. Instances are Serializable, so whatever the concrete class holds must
 * serialize too.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public abstract class AdComponent implements Serializable
{

  // --- Static ---

  private static String standardType     = "standart";

  private static String interstitialType = "interstitial";

  /**
   * Create new Component of appropriate type
   */
  public static AdComponent create(String tag) throws BannerException
  {
    // Exactly one branch below assigns this, and any other outcome throws, so it is never returned
    // unassigned.
    AdComponent component;

    // Tags are compared case-sensitively against the ComponentTags constants. A null tag throws
    // NullPointerException here, before any branch runs. The mapping is div to InlineBanner, html
    // to ScriptBanner, script to MarkupBanner and url to UrlBanner.
    if (tag.equals(ComponentTags.divTag))
    {
      component = new InlineBanner();
    }
    else if (tag.equals(ComponentTags.htmlTag))
    {
      component = new ScriptBanner();
    }
    else if (tag.equals(ComponentTags.scriptTag))
    {
      component = new MarkupBanner();
    }
    else if (tag.equals(ComponentTags.urlTag))
    {
      component = new UrlBanner();
    }
    else
    {
      // A tag matching none of the four constants is reported by throwing BannerException built
      // from the tag itself. Callers must handle this checked exception.
      throw new BannerException(tag);
    }

    return component;
  }
  

  // --- Abstract ---

  // Single-valued properties
  public abstract String getTitle();

  public abstract void setTitle(String title);

  public abstract String getDescription();

  public abstract void setDescription(String description);

  public abstract String getImageUrl();

  public abstract void setImageUrl(String url);

  public abstract String getClickUrl();

  public abstract void setClickUrl(String url);

  public abstract String getCategory();

  public abstract void setCategory(String category);

  /**
   * Duration is a boxed Long, so an implementation can report "no value" as null. The rotation
   * animation below is a primitive int and always has a value.
   */
  public abstract Long getDuration();

  public abstract void setDuration(Long duration);

  public abstract String getBugreportUrl();

  public abstract void setBugreportUrl(String bugreportUrl);

  public abstract String getSource();

  public abstract void setSource(String source);

  public abstract String getSourceType();

  public abstract void setSourceType(String sourceType);

  public abstract int getRotationAnimation();

  public abstract void setRotationAnimation(int rotationAnimation);

  public abstract String getApi();

  public abstract void setApi(String api);

  public abstract String getTag();

  public abstract void setTag(String tag);

  // Lists
  public abstract List<String> getTrackers();

  public abstract void setTrackers(List<String> trackers);

  /**
   * Each list property comes as get, set and add-one-element methods. In BaseAdComponent, add
   * appends to whichever list the last set stored.
   */
  public abstract void addTracker(String tracker);

  public abstract List<String> getClickTrackers();

  public abstract void setClickTrackers(List<String> clickTrackers);

  public abstract void addClickTracker(String clickTracker);

  public abstract List<String> getImpressionTrackers();

  public abstract void setImpressionTrackers(List<String> impressionTrackers);

  public abstract void addImpressionTracker(String impressionTracker);

  public abstract List<String> getErrorTrackers();

  public abstract void setErrorTrackers(List<String> errorTrackers);

  public abstract void addErrorTracker(String errorTracker);

  public abstract List<String> getHosts();

  public abstract void setHosts(List<String> hosts);

  public abstract void addHost(String host);

  public abstract List<String> getKeywords();

  public abstract void setKeywords(List<String> keywords);

  public abstract void addKeyword(String keyword);

  public abstract List<String> getAttributes();

  public abstract void setAttributes(List<String> attributes);

  public abstract void addAttribute(String attribute);

  public abstract List<String> getExtensions();

  public abstract void setExtensions(List<String> extensions);

  public abstract void addExtension(String extension);

  public abstract List<String> getParams();

  public abstract void setParams(List<String> params);

  public abstract void addParam(String param);

  public abstract List<String> getScripts();

  public abstract void setScripts(List<String> scripts);

  public abstract void addScript(String script);

}
