/*
 * Stores every AdComponent property in a private field; getters return the field and setters
 * overwrite it. Each list field starts as an empty ArrayList, so the add methods work on a freshly
 * constructed component without any setter call. List getters hand out the live list rather than a
 * copy, so a caller that modifies the returned list changes the component. List setters keep the
 * caller's reference, so later add calls write into that caller-owned list. Concrete subclasses
 * inherit all of this and only need to exist as distinct types for AdComponent.create.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Field-backed implementation of the component properties.
 */
abstract class BaseAdComponent extends AdComponent implements Serializable
{
  /**
   * A fixed version id stops serialization from deriving one from the class shape. If the fields
   * change, previously serialized data may no longer read back correctly.
   */
  private static final long  serialVersionUID = 1L;

  private String             title;

  private String             description;

  private String             imageUrl;

  private String             clickUrl;

  private String             category;

  /**
   * Stays null until setDuration is called, because it is boxed.
   */
  private Long               duration;

  private String             bugreportUrl;

  private String             source;

  private String             sourceType;

  /**
   * As a primitive, this defaults to 0 rather than null when never set.
   */
  private int                rotationAnimation;

  private String             api;

  private String             tag;

  /**
   * Eager empty lists let addTracker and the other add methods run before any setter. Ten such
   * lists are initialised here.
   */
  private List<String>       trackers           = new ArrayList<String>();

  private List<String>       clickTrackers      = new ArrayList<String>();

  private List<String>       impressionTrackers = new ArrayList<String>();

  private List<String>       errorTrackers      = new ArrayList<String>();

  private List<String>       hosts              = new ArrayList<String>();

  private List<String>       keywords           = new ArrayList<String>();

  private List<String>       attributes         = new ArrayList<String>();

  private List<String>       extensions         = new ArrayList<String>();

  private List<String>       params             = new ArrayList<String>();

  private List<String>       scripts            = new ArrayList<String>();

  // --- Default constructor ---

  public BaseAdComponent()
  {

  }

  // --- Getters and setters ---

  @Override
  public String getTitle()
  {
    // Returns null until setTitle is called; no default title is provided.
    return title;
  }

  @Override
  public void setTitle(String title)
  {
    this.title = title;
  }

  @Override
  public String getDescription()
  {
    return description;
  }

  @Override
  public void setDescription(String description)
  {
    this.description = description;
  }

  @Override
  public String getImageUrl()
  {
    return imageUrl;
  }

  @Override
  public void setImageUrl(String imageUrl)
  {
    this.imageUrl = imageUrl;
  }

  @Override
  public String getClickUrl()
  {
    return clickUrl;
  }

  @Override
  public void setClickUrl(String clickUrl)
  {
    this.clickUrl = clickUrl;
  }

  @Override
  public String getCategory()
  {
    return category;
  }

  @Override
  public void setCategory(String category)
  {
    this.category = category;
  }

  @Override
  public Long getDuration()
  {
    return duration;
  }

  @Override
  public void setDuration(Long duration)
  {
    this.duration = duration;
  }

  @Override
  public String getBugreportUrl()
  {
    return bugreportUrl;
  }

  @Override
  public void setBugreportUrl(String bugreportUrl)
  {
    this.bugreportUrl = bugreportUrl;
  }

  @Override
  public String getSource()
  {
    return source;
  }

  @Override
  public void setSource(String source)
  {
    this.source = source;
  }

  @Override
  public String getSourceType()
  {
    return sourceType;
  }

  @Override
  public void setSourceType(String sourceType)
  {
    this.sourceType = sourceType;
  }

  @Override
  public int getRotationAnimation()
  {
    return rotationAnimation;
  }

  @Override
  public void setRotationAnimation(int rotationAnimation)
  {
    this.rotationAnimation = rotationAnimation;
  }

  @Override
  public String getApi()
  {
    return api;
  }

  @Override
  public void setApi(String api)
  {
    this.api = api;
  }

  @Override
  public String getTag()
  {
    return tag;
  }

  @Override
  public void setTag(String tag)
  {
    this.tag = tag;
  }

  // --- Getters and setters for lists ---

  @Override
  public List<String> getTrackers()
  {
    // Returns the backing list itself, so external add or remove calls alter this component's
    // trackers.
    return trackers;
  }

  @Override
  public void setTrackers(List<String> trackers)
  {
    // Stores the reference as given. A null here makes the next addTracker throw
    // NullPointerException, and an unmodifiable list makes it throw UnsupportedOperationException.
    this.trackers = trackers;
  }

  @Override
  public void addTracker(String tracker)
  {
    // An ArrayList accepts duplicates and null elements, so calling this twice with the same URL
    // stores it twice.
    this.trackers.add(tracker);
  }

  @Override
  public List<String> getClickTrackers()
  {
    return clickTrackers;
  }

  @Override
  public void setClickTrackers(List<String> clickTrackers)
  {
    this.clickTrackers = clickTrackers;
  }

  @Override
  public void addClickTracker(String clickTracker)
  {
    this.clickTrackers.add(clickTracker);
  }

  @Override
  public List<String> getImpressionTrackers()
  {
    // Same live-list behaviour as getTrackers.
    return impressionTrackers;
  }

  @Override
  public void setImpressionTrackers(List<String> impressionTrackers)
  {
    this.impressionTrackers = impressionTrackers;
  }

  @Override
  public void addImpressionTracker(String impressionTracker)
  {
    this.impressionTrackers.add(impressionTracker);
  }

  @Override
  public List<String> getErrorTrackers()
  {
    return errorTrackers;
  }

  @Override
  public void setErrorTrackers(List<String> errorTrackers)
  {
    this.errorTrackers = errorTrackers;
  }

  @Override
  public void addErrorTracker(String errorTracker)
  {
    this.errorTrackers.add(errorTracker);
  }

  @Override
  public List<String> getHosts()
  {
    return hosts;
  }

  @Override
  public void setHosts(List<String> hosts)
  {
    // Replaces the previous list wholesale; hosts added earlier are not merged into the new one.
    this.hosts = hosts;
  }

  @Override
  public void addHost(String host)
  {
    this.hosts.add(host);
  }

  @Override
  public List<String> getKeywords()
  {
    return keywords;
  }

  @Override
  public void setKeywords(List<String> keywords)
  {
    this.keywords = keywords;
  }

  @Override
  public void addKeyword(String keyword)
  {
    this.keywords.add(keyword);
  }

  @Override
  public List<String> getAttributes()
  {
    return attributes;
  }

  @Override
  public void setAttributes(List<String> attributes)
  {
    this.attributes = attributes;
  }

  @Override
  public void addAttribute(String attribute)
  {
    this.attributes.add(attribute);
  }

  @Override
  public List<String> getExtensions()
  {
    return extensions;
  }

  @Override
  public void setExtensions(List<String> extensions)
  {
    this.extensions = extensions;
  }

  @Override
  public void addExtension(String extension)
  {
    this.extensions.add(extension);
  }

  @Override
  public List<String> getParams()
  {
    // Returns the live list, the same way the other list getters do.
    return params;
  }

  @Override
  public void setParams(List<String> params)
  {
    this.params = params;
  }

  @Override
  public void addParam(String param)
  {
    this.params.add(param);
  }

  @Override
  public List<String> getScripts()
  {
    return scripts;
  }

  @Override
  public void setScripts(List<String> scripts)
  {
    this.scripts = scripts;
  }

  @Override
  public void addScript(String script)
  {
    // Appends to the list last passed to setScripts, or to the initial empty list if setScripts
    // was never called.
    this.scripts.add(script);
  }
}
