package ObtaNia;

/**
 * Holds a fixed set of IdocSegment tables, each exposed by its own lookup and name method pair;
 * adding a table means adding a field, a reset call and both accessors.
 */
public class CounterSet extends TableBase
{
  private IdocSegment slotA = new IdocSegment();
  private IdocSegment slotB = new IdocSegment();
  private IdocSegment slotC = new IdocSegment();
  private IdocSegment slotD = new IdocSegment();
  private IdocSegment slotE = new IdocSegment();
  private IdocSegment slotF = new IdocSegment();
  private IdocSegment slotG = new IdocSegment();
  private IdocSegment slotH = new IdocSegment();
  private IdocSegment slotI = new IdocSegment();
  private IdocSegment slotJ = new IdocSegment();
  private IdocSegment slotK = new IdocSegment();
  private IdocSegment slotL = new IdocSegment();
  private IdocSegment slotM = new IdocSegment();
  private IdocSegment slotN = new IdocSegment();
  private IdocSegment slotO = new IdocSegment();
  private IdocSegment slotP = new IdocSegment();
  private IdocSegment slotQ = new IdocSegment();
  private IdocSegment tableD = new IdocSegment();
  private IdocSegment tableE = new IdocSegment();
  private IdocSegment tableF = new IdocSegment();
  private IdocSegment tableG = new IdocSegment();
  private IdocSegment tableH = new IdocSegment();
  private IdocSegment tableI = new IdocSegment();
  private IdocSegment tableJ = new IdocSegment();
  private IdocSegment tableK = new IdocSegment();
  private IdocSegment tableL = new IdocSegment();
  private IdocSegment tableM = new IdocSegment();
  private IdocSegment tableN = new IdocSegment();
  private IdocSegment tableO = new IdocSegment();
  private IdocSegment tableP = new IdocSegment();
  private IdocSegment tableQ = new IdocSegment();
  private IdocSegment tableR = new IdocSegment();
  private IdocSegment tableS = new IdocSegment();
  private IdocSegment tableT = new IdocSegment();
  private IdocSegment tableU = new IdocSegment();
  private IdocSegment tableV = new IdocSegment();
  
  public CounterSet()
  {
    // Resets every segment so a new instance starts from the same state a later reset call gives.
    reset();
  }
  
  /**
   * Every segment field must be listed here, or it keeps its state across resets.
   */
  public void reset()
  {
    this.slotA.reset();
    this.slotB.reset();
    this.slotC.reset();
    this.slotD.reset();
    this.slotE.reset();
    this.slotF.reset();
    this.slotG.reset();
    this.slotH.reset();
    this.slotI.reset();
    this.slotJ.reset();
    this.slotK.reset();
    this.slotL.reset();
    this.slotM.reset();
    this.slotN.reset();
    this.slotO.reset();
    this.slotP.reset();
    this.slotQ.reset();
    this.tableD.reset();
    this.tableE.reset();
    this.tableF.reset();
    this.tableG.reset();
    this.tableH.reset();
    this.tableI.reset();
    this.tableJ.reset();
    this.tableK.reset();
    this.tableL.reset();
    this.tableM.reset();
    this.tableN.reset();
    this.tableO.reset();
    this.tableP.reset();
    this.tableQ.reset();
    this.tableR.reset();
    this.tableS.reset();
    this.tableT.reset();
    this.tableU.reset();
    this.tableV.reset();
  }
  
  /**
   * Each lookup method forwards to its own segment only; the slot and table groups share no state.
   */
  public int lookupSlotA(String data)
  {
    return this.slotA.lookup(data);
  }
  
  public String nameOfSlotA()
  {
    return this.slotA.getName();
  }
  
  public int lookupSlotB(String data)
  {
    return this.slotB.lookup(data);
  }
  
  public String nameOfSlotB()
  {
    return this.slotB.getName();
  }
  
  public int lookupSlotC(String data)
  {
    return this.slotC.lookup(data);
  }
  
  public String nameOfSlotC()
  {
    return this.slotC.getName();
  }
  
  public int lookupSlotD(String data)
  {
    return this.slotD.lookup(data);
  }
  
  public String nameOfSlotD()
  {
    return this.slotD.getName();
  }
  
  public int lookupSlotE(String data)
  {
    return this.slotE.lookup(data);
  }
  
  public String nameOfSlotE()
  {
    return this.slotE.getName();
  }
  
  public int lookupSlotF(String data)
  {
    return this.slotF.lookup(data);
  }
  
  public String nameOfSlotF()
  {
    return this.slotF.getName();
  }
  
  public int lookupSlotG(String data)
  {
    return this.slotG.lookup(data);
  }
  
  public String nameOfSlotG()
  {
    return this.slotG.getName();
  }
  
  public int lookupSlotH(String data)
  {
    return this.slotH.lookup(data);
  }
  
  public String nameOfSlotH()
  {
    return this.slotH.getName();
  }
  
  public int lookupSlotI(String data)
  {
    return this.slotI.lookup(data);
  }
  
  public String nameOfSlotI()
  {
    return this.slotI.getName();
  }
  
  public int lookupSlotJ(String data)
  {
    return this.slotJ.lookup(data);
  }
  
  public String nameOfSlotJ()
  {
    return this.slotJ.getName();
  }
  
  public int lookupSlotK(String data)
  {
    return this.slotK.lookup(data);
  }
  
  public String nameOfSlotK()
  {
    return this.slotK.getName();
  }
  
  public int lookupSlotL(String data)
  {
    return this.slotL.lookup(data);
  }
  
  public String nameOfSlotL()
  {
    return this.slotL.getName();
  }
  
  public int lookupSlotM(String data)
  {
    return this.slotM.lookup(data);
  }
  
  public String nameOfSlotM()
  {
    return this.slotM.getName();
  }
  
  public int lookupSlotN(String data)
  {
    return this.slotN.lookup(data);
  }
  
  public String nameOfSlotN()
  {
    return this.slotN.getName();
  }
  
  public int lookupSlotO(String data)
  {
    return this.slotO.lookup(data);
  }
  
  public String nameOfSlotO()
  {
    return this.slotO.getName();
  }
  
  public int lookupSlotP(String data)
  {
    return this.slotP.lookup(data);
  }
  
  public String nameOfSlotP()
  {
    return this.slotP.getName();
  }
  
  public int lookupSlotQ(String data)
  {
    return this.slotQ.lookup(data);
  }
  
  public String nameOfSlotQ()
  {
    return this.slotQ.getName();
  }
  
  public int lookupTableD(String data)
  {
    return this.tableD.lookup(data);
  }
  
  public String nameOfTableD()
  {
    return this.tableD.getName();
  }
  
  public int lookupTableE(String data)
  {
    return this.tableE.lookup(data);
  }
  
  public String nameOfTableE()
  {
    return this.tableE.getName();
  }
  
  public int lookupTableF(String data)
  {
    return this.tableF.lookup(data);
  }
  
  public String nameOfTableF()
  {
    return this.tableF.getName();
  }
  
  public int lookupTableG(String data)
  {
    return this.tableG.lookup(data);
  }
  
  public String nameOfTableG()
  {
    return this.tableG.getName();
  }
  
  public int lookupTableH(String data)
  {
    return this.tableH.lookup(data);
  }
  
  public String nameOfTableH()
  {
    return this.tableH.getName();
  }
  
  public int lookupTableI(String data)
  {
    return this.tableI.lookup(data);
  }
  
  public String nameOfTableI()
  {
    return this.tableI.getName();
  }
  
  public int lookupTableJ(String data)
  {
    return this.tableJ.lookup(data);
  }
  
  public String nameOfTableJ()
  {
    return this.tableJ.getName();
  }
  
  public int lookupTableK(String data)
  {
    return this.tableK.lookup(data);
  }
  
  public String nameOfTableK()
  {
    return this.tableK.getName();
  }
  
  public int lookupTableL(String data)
  {
    return this.tableL.lookup(data);
  }
  
  public String nameOfTableL()
  {
    return this.tableL.getName();
  }
  
  public int lookupTableM(String data)
  {
    return this.tableM.lookup(data);
  }
  
  public String nameOfTableM()
  {
    return this.tableM.getName();
  }
  
  public int lookupTableN(String data)
  {
    return this.tableN.lookup(data);
  }
  
  public String nameOfTableN()
  {
    return this.tableN.getName();
  }
  
  public int lookupTableO(String data)
  {
    return this.tableO.lookup(data);
  }
  
  public String nameOfTableO()
  {
    return this.tableO.getName();
  }
  
  public int lookupTableP(String data)
  {
    return this.tableP.lookup(data);
  }
  
  public String nameOfTableP()
  {
    return this.tableP.getName();
  }
  
  public int lookupTableQ(String data)
  {
    return this.tableQ.lookup(data);
  }
  
  public String nameOfTableQ()
  {
    return this.tableQ.getName();
  }
  
  public int lookupTableR(String data)
  {
    return this.tableR.lookup(data);
  }
  
  public String nameOfTableR()
  {
    return this.tableR.getName();
  }
  
  public int lookupTableS(String data)
  {
    return this.tableS.lookup(data);
  }
  
  public String nameOfTableS()
  {
    return this.tableS.getName();
  }
  
  public int lookupTableT(String data)
  {
    return this.tableT.lookup(data);
  }
  
  public String nameOfTableT()
  {
    return this.tableT.getName();
  }
  
  public int lookupTableU(String data)
  {
    return this.tableU.lookup(data);
  }
  
  public String nameOfTableU()
  {
    return this.tableU.getName();
  }
  
  public int lookupTableV(String data)
  {
    return this.tableV.lookup(data);
  }
  
  public String nameOfTableV()
  {
    return this.tableV.getName();
  }
}
