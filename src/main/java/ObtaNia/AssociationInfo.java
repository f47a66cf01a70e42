/*
 * Holds the metadata for one association: the relationship and its from and to roles, which only
 * the two-argument constructor reads from an attribute map, plus query options (entity name and
 * set, namespace, top, page size, skip count, filter, order by and select) that callers set later
 * through setters. The relationship and the two roles have no setters. An instance made with the
 * no-argument constructor keeps all three as empty strings.
 */
package ObtaNia;

public class AssociationInfo
    extends MetadataElement {
  private String relationship = "";
  private String fromRole = "";
  private String entityName = "";
  private String entitySet = "";
  /**
   * String options start as empty strings and numeric ones at zero, so the plain getters return
   * non-null values until a setter is handed null.
   */
  private int top = 0;
  private String namespace = "";
  private int pageSize = 0;
  private String toRole = "";
  private String filter = "";
  private String orderBy = "";
  private int skipCount = 0;
  private String select = "";
  
 public AssociationInfo(
          ) {}

  public String getFromRole() {
    return fromRole;
  }

  public String getEntityName() {
    return entityName;
  }
  public void setEntityName(String name) {
    entityName = name;
  }
  public String getEntitySet() {
    return entitySet;
  }
  public void setEntitySet(String eSet){
    entitySet = eSet;
  }
  public int getTop(){
    return top;
  }
  public void setTop(int Count){
    top = Count;
  }
  public String getNamespace(){
    return namespace;
  }
  public void setNamespace(String s){
    namespace = s;
  }
  public int getPageSize() {
    return pageSize;
  }
  public void setPageSize(int size) {
    pageSize = size;
  }
  /**
   * Passes the raw relationship through the inherited resolveName, while getRelationship returns
   * the stored value unchanged.
   */
  public String getResolvedRelationship() {
    return resolveName(relationship);
  }
  public String getToRole() {
    return toRole;
  }
  public String getFilter()     {
    return filter;
  }
 public void setFilter(String fil) {
    filter = fil;
  }
  public String getOrderBy() {
    return orderBy;
  }
 public void setOrderBy(String orderbyval) {
    orderBy = orderbyval;
  }
  public int getSkipCount()       {
    return skipCount;
  }
 public void setSkipCount(int SkipVal) {
    skipCount = SkipVal;
  }
  public String getSelect() {
    return select;
  }
 public void setSelect(String selectVal) {
    select = selectVal;
  }
 public AssociationInfo(
      String name,
      AttributeMap attributes) {
    super(name, attributes);

    // These three keys are the only attributes this class reads itself; the rest of the map goes
    // to the superclass constructor.
    relationship = attributes.get("Relationship");
    fromRole = attributes.get("FromRole");
    toRole = attributes.get("ToRole");
  }
  public String getRelationship() {
    return relationship;
  }
  
  
  /**
   * Relies entirely on the superclass clone, with no extra copying of the fields declared here.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
      return super.clone();
  }
  
}
