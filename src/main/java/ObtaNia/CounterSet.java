/*
 * Stores thirty-six control-record values, each in its own IdocSegment created with the object,
 * and gives each one a set and get pair that forwards to that segment alone. The constructor calls
 * reset, so a new record starts with every segment in its reset state. Calling reset later returns
 * a reused record to that same state. Setters hand back the int that IdocSegment.setValue returns,
 * and getters return the segment's current value.
 */
package ObtaNia;

/**
 * Holds the fields of an IDoc control record, each exposed by its own set and get method pair;
 * adding a field means adding a reset call and both accessors.
 */
public class CounterSet extends TableBase
{
  /**
   * No method here reassigns these fields. Each accessor pair therefore works on the same segment
   * object for the whole life of the record, and reset clears the segments in place rather than
   * replacing them.
   */
  private IdocSegment arckey = new IdocSegment();
  private IdocSegment cimtyp = new IdocSegment();
  private IdocSegment credat = new IdocSegment();
  private IdocSegment cretim = new IdocSegment();
  private IdocSegment direct = new IdocSegment();
  private IdocSegment docnum = new IdocSegment();
  private IdocSegment docrel = new IdocSegment();
  private IdocSegment exprss = new IdocSegment();
  private IdocSegment idoctyp = new IdocSegment();
  private IdocSegment mandt = new IdocSegment();
  private IdocSegment mescod = new IdocSegment();
  private IdocSegment mesfct = new IdocSegment();
  private IdocSegment mestyp = new IdocSegment();
  private IdocSegment outmod = new IdocSegment();
  private IdocSegment rcvlad = new IdocSegment();
  private IdocSegment rcvpfc = new IdocSegment();
  private IdocSegment rcvpor = new IdocSegment();
  private IdocSegment rcvprn = new IdocSegment();
  private IdocSegment rcvprt = new IdocSegment();
  private IdocSegment rcvsad = new IdocSegment();
  private IdocSegment refgrp = new IdocSegment();
  private IdocSegment refint = new IdocSegment();
  private IdocSegment refmes = new IdocSegment();
  private IdocSegment serial = new IdocSegment();
  private IdocSegment sndlad = new IdocSegment();
  private IdocSegment sndpfc = new IdocSegment();
  private IdocSegment sndpor = new IdocSegment();
  private IdocSegment sndprn = new IdocSegment();
  private IdocSegment sndprt = new IdocSegment();
  private IdocSegment sndsad = new IdocSegment();
  private IdocSegment status = new IdocSegment();
  private IdocSegment std = new IdocSegment();
  private IdocSegment stdmes = new IdocSegment();
  private IdocSegment stdvrs = new IdocSegment();
  private IdocSegment tabnam = new IdocSegment();
  private IdocSegment test = new IdocSegment();
  
  /**
   * Field initializers run before this body, so reset finds all thirty-six segments already
   * created and only has to clear them.
   */
  public CounterSet()
  {
    reset();
  }
  
  /**
   * Touches every segment once, in declaration order. A segment left out of this list would keep
   * its old value across a reset while the others were cleared, so this list has to match the
   * field list.
   */
  public void reset()
  {
    this.arckey.reset();
    this.cimtyp.reset();
    this.credat.reset();
    this.cretim.reset();
    this.direct.reset();
    this.docnum.reset();
    this.docrel.reset();
    this.exprss.reset();
    this.idoctyp.reset();
    this.mandt.reset();
    this.mescod.reset();
    this.mesfct.reset();
    this.mestyp.reset();
    this.outmod.reset();
    this.rcvlad.reset();
    this.rcvpfc.reset();
    this.rcvpor.reset();
    this.rcvprn.reset();
    this.rcvprt.reset();
    this.rcvsad.reset();
    this.refgrp.reset();
    this.refint.reset();
    this.refmes.reset();
    this.serial.reset();
    this.sndlad.reset();
    this.sndpfc.reset();
    this.sndpor.reset();
    this.sndprn.reset();
    this.sndprt.reset();
    this.sndsad.reset();
    this.status.reset();
    this.std.reset();
    this.stdmes.reset();
    this.stdvrs.reset();
    this.tabnam.reset();
    this.test.reset();
  }
  
  /**
   * Each set method forwards to its own field only; the fields share no state.
   */
  public int setArckey(String data)
  {
    // The int is passed through unchanged from IdocSegment.setValue, and nothing in this class
    // looks at it, so checking whether the data was stored is up to the caller.
    return this.arckey.setValue(data);
  }
  
  public String getArckey()
  {
    // Returns the segment's value as it stands. Before any setter call, or after reset, the result
    // is whatever IdocSegment holds in its reset state.
    return this.arckey.getValue();
  }
  
  public int setCimtyp(String data)
  {
    return this.cimtyp.setValue(data);
  }
  
  public String getCimtyp()
  {
    return this.cimtyp.getValue();
  }
  
  /**
   * credat and cretim are two separate segments that nothing here combines or checks against each
   * other, so each has to be set on its own.
   */
  public int setCredat(String data)
  {
    return this.credat.setValue(data);
  }
  
  public String getCredat()
  {
    return this.credat.getValue();
  }
  
  public int setCretim(String data)
  {
    return this.cretim.setValue(data);
  }
  
  public String getCretim()
  {
    return this.cretim.getValue();
  }
  
  public int setDirect(String data)
  {
    return this.direct.setValue(data);
  }
  
  public String getDirect()
  {
    return this.direct.getValue();
  }
  
  public int setDocnum(String data)
  {
    return this.docnum.setValue(data);
  }
  
  public String getDocnum()
  {
    return this.docnum.getValue();
  }
  
  public int setDocrel(String data)
  {
    return this.docrel.setValue(data);
  }
  
  public String getDocrel()
  {
    return this.docrel.getValue();
  }
  
  public int setExprss(String data)
  {
    return this.exprss.setValue(data);
  }
  
  public String getExprss()
  {
    return this.exprss.getValue();
  }
  
  public int setIdoctyp(String data)
  {
    return this.idoctyp.setValue(data);
  }
  
  public String getIdoctyp()
  {
    return this.idoctyp.getValue();
  }
  
  public int setMandt(String data)
  {
    return this.mandt.setValue(data);
  }
  
  public String getMandt()
  {
    return this.mandt.getValue();
  }
  
  public int setMescod(String data)
  {
    return this.mescod.setValue(data);
  }
  
  public String getMescod()
  {
    return this.mescod.getValue();
  }
  
  public int setMesfct(String data)
  {
    return this.mesfct.setValue(data);
  }
  
  public String getMesfct()
  {
    return this.mesfct.getValue();
  }
  
  public int setMestyp(String data)
  {
    return this.mestyp.setValue(data);
  }
  
  public String getMestyp()
  {
    return this.mestyp.getValue();
  }
  
  public int setOutmod(String data)
  {
    return this.outmod.setValue(data);
  }
  
  public String getOutmod()
  {
    return this.outmod.getValue();
  }
  
  /**
   * The rcv fields and the snd fields share six suffixes (lad, pfc, por, prn, prt, sad). Each of
   * the twelve has its own segment, so setting one side never changes its counterpart.
   */
  public int setRcvlad(String data)
  {
    return this.rcvlad.setValue(data);
  }
  
  public String getRcvlad()
  {
    return this.rcvlad.getValue();
  }
  
  public int setRcvpfc(String data)
  {
    return this.rcvpfc.setValue(data);
  }
  
  public String getRcvpfc()
  {
    return this.rcvpfc.getValue();
  }
  
  public int setRcvpor(String data)
  {
    return this.rcvpor.setValue(data);
  }
  
  public String getRcvpor()
  {
    return this.rcvpor.getValue();
  }
  
  public int setRcvprn(String data)
  {
    return this.rcvprn.setValue(data);
  }
  
  public String getRcvprn()
  {
    return this.rcvprn.getValue();
  }
  
  public int setRcvprt(String data)
  {
    return this.rcvprt.setValue(data);
  }
  
  public String getRcvprt()
  {
    return this.rcvprt.getValue();
  }
  
  public int setRcvsad(String data)
  {
    return this.rcvsad.setValue(data);
  }
  
  public String getRcvsad()
  {
    return this.rcvsad.getValue();
  }
  
  public int setRefgrp(String data)
  {
    return this.refgrp.setValue(data);
  }
  
  public String getRefgrp()
  {
    return this.refgrp.getValue();
  }
  
  public int setRefint(String data)
  {
    return this.refint.setValue(data);
  }
  
  public String getRefint()
  {
    return this.refint.getValue();
  }
  
  public int setRefmes(String data)
  {
    return this.refmes.setValue(data);
  }
  
  public String getRefmes()
  {
    return this.refmes.getValue();
  }
  
  public int setSerial(String data)
  {
    return this.serial.setValue(data);
  }
  
  public String getSerial()
  {
    return this.serial.getValue();
  }
  
  public int setSndlad(String data)
  {
    return this.sndlad.setValue(data);
  }
  
  public String getSndlad()
  {
    return this.sndlad.getValue();
  }
  
  public int setSndpfc(String data)
  {
    return this.sndpfc.setValue(data);
  }
  
  public String getSndpfc()
  {
    return this.sndpfc.getValue();
  }
  
  public int setSndpor(String data)
  {
    return this.sndpor.setValue(data);
  }
  
  public String getSndpor()
  {
    return this.sndpor.getValue();
  }
  
  public int setSndprn(String data)
  {
    return this.sndprn.setValue(data);
  }
  
  public String getSndprn()
  {
    return this.sndprn.getValue();
  }
  
  public int setSndprt(String data)
  {
    return this.sndprt.setValue(data);
  }
  
  public String getSndprt()
  {
    return this.sndprt.getValue();
  }
  
  public int setSndsad(String data)
  {
    return this.sndsad.setValue(data);
  }
  
  public String getSndsad()
  {
    return this.sndsad.getValue();
  }
  
  public int setStatus(String data)
  {
    return this.status.setValue(data);
  }
  
  public String getStatus()
  {
    return this.status.getValue();
  }
  
  /**
   * std, stdmes and stdvrs are three separate segments despite their shared prefix, so setting one
   * leaves the other two unchanged.
   */
  public int setStd(String data)
  {
    return this.std.setValue(data);
  }
  
  public String getStd()
  {
    return this.std.getValue();
  }
  
  public int setStdmes(String data)
  {
    return this.stdmes.setValue(data);
  }
  
  public String getStdmes()
  {
    return this.stdmes.getValue();
  }
  
  public int setStdvrs(String data)
  {
    return this.stdvrs.setValue(data);
  }
  
  public String getStdvrs()
  {
    return this.stdvrs.getValue();
  }
  
  public int setTabnam(String data)
  {
    return this.tabnam.setValue(data);
  }
  
  public String getTabnam()
  {
    return this.tabnam.getValue();
  }
  
  public int setTest(String data)
  {
    return this.test.setValue(data);
  }
  
  public String getTest()
  {
    return this.test.getValue();
  }
}
