package ObtaNia;

/**
 * Holds the fields of an IDoc control record, each exposed by its own set and get method pair;
 * adding a field means adding a reset call and both accessors.
 */
public class CounterSet extends TableBase
{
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
    return this.arckey.lookup(data);
  }
  
  public String getArckey()
  {
    return this.arckey.getName();
  }
  
  public int setCimtyp(String data)
  {
    return this.cimtyp.lookup(data);
  }
  
  public String getCimtyp()
  {
    return this.cimtyp.getName();
  }
  
  public int setCredat(String data)
  {
    return this.credat.lookup(data);
  }
  
  public String getCredat()
  {
    return this.credat.getName();
  }
  
  public int setCretim(String data)
  {
    return this.cretim.lookup(data);
  }
  
  public String getCretim()
  {
    return this.cretim.getName();
  }
  
  public int setDirect(String data)
  {
    return this.direct.lookup(data);
  }
  
  public String getDirect()
  {
    return this.direct.getName();
  }
  
  public int setDocnum(String data)
  {
    return this.docnum.lookup(data);
  }
  
  public String getDocnum()
  {
    return this.docnum.getName();
  }
  
  public int setDocrel(String data)
  {
    return this.docrel.lookup(data);
  }
  
  public String getDocrel()
  {
    return this.docrel.getName();
  }
  
  public int setExprss(String data)
  {
    return this.exprss.lookup(data);
  }
  
  public String getExprss()
  {
    return this.exprss.getName();
  }
  
  public int setIdoctyp(String data)
  {
    return this.idoctyp.lookup(data);
  }
  
  public String getIdoctyp()
  {
    return this.idoctyp.getName();
  }
  
  public int setMandt(String data)
  {
    return this.mandt.lookup(data);
  }
  
  public String getMandt()
  {
    return this.mandt.getName();
  }
  
  public int setMescod(String data)
  {
    return this.mescod.lookup(data);
  }
  
  public String getMescod()
  {
    return this.mescod.getName();
  }
  
  public int setMesfct(String data)
  {
    return this.mesfct.lookup(data);
  }
  
  public String getMesfct()
  {
    return this.mesfct.getName();
  }
  
  public int setMestyp(String data)
  {
    return this.mestyp.lookup(data);
  }
  
  public String getMestyp()
  {
    return this.mestyp.getName();
  }
  
  public int setOutmod(String data)
  {
    return this.outmod.lookup(data);
  }
  
  public String getOutmod()
  {
    return this.outmod.getName();
  }
  
  public int setRcvlad(String data)
  {
    return this.rcvlad.lookup(data);
  }
  
  public String getRcvlad()
  {
    return this.rcvlad.getName();
  }
  
  public int setRcvpfc(String data)
  {
    return this.rcvpfc.lookup(data);
  }
  
  public String getRcvpfc()
  {
    return this.rcvpfc.getName();
  }
  
  public int setRcvpor(String data)
  {
    return this.rcvpor.lookup(data);
  }
  
  public String getRcvpor()
  {
    return this.rcvpor.getName();
  }
  
  public int setRcvprn(String data)
  {
    return this.rcvprn.lookup(data);
  }
  
  public String getRcvprn()
  {
    return this.rcvprn.getName();
  }
  
  public int setRcvprt(String data)
  {
    return this.rcvprt.lookup(data);
  }
  
  public String getRcvprt()
  {
    return this.rcvprt.getName();
  }
  
  public int setRcvsad(String data)
  {
    return this.rcvsad.lookup(data);
  }
  
  public String getRcvsad()
  {
    return this.rcvsad.getName();
  }
  
  public int setRefgrp(String data)
  {
    return this.refgrp.lookup(data);
  }
  
  public String getRefgrp()
  {
    return this.refgrp.getName();
  }
  
  public int setRefint(String data)
  {
    return this.refint.lookup(data);
  }
  
  public String getRefint()
  {
    return this.refint.getName();
  }
  
  public int setRefmes(String data)
  {
    return this.refmes.lookup(data);
  }
  
  public String getRefmes()
  {
    return this.refmes.getName();
  }
  
  public int setSerial(String data)
  {
    return this.serial.lookup(data);
  }
  
  public String getSerial()
  {
    return this.serial.getName();
  }
  
  public int setSndlad(String data)
  {
    return this.sndlad.lookup(data);
  }
  
  public String getSndlad()
  {
    return this.sndlad.getName();
  }
  
  public int setSndpfc(String data)
  {
    return this.sndpfc.lookup(data);
  }
  
  public String getSndpfc()
  {
    return this.sndpfc.getName();
  }
  
  public int setSndpor(String data)
  {
    return this.sndpor.lookup(data);
  }
  
  public String getSndpor()
  {
    return this.sndpor.getName();
  }
  
  public int setSndprn(String data)
  {
    return this.sndprn.lookup(data);
  }
  
  public String getSndprn()
  {
    return this.sndprn.getName();
  }
  
  public int setSndprt(String data)
  {
    return this.sndprt.lookup(data);
  }
  
  public String getSndprt()
  {
    return this.sndprt.getName();
  }
  
  public int setSndsad(String data)
  {
    return this.sndsad.lookup(data);
  }
  
  public String getSndsad()
  {
    return this.sndsad.getName();
  }
  
  public int setStatus(String data)
  {
    return this.status.lookup(data);
  }
  
  public String getStatus()
  {
    return this.status.getName();
  }
  
  public int setStd(String data)
  {
    return this.std.lookup(data);
  }
  
  public String getStd()
  {
    return this.std.getName();
  }
  
  public int setStdmes(String data)
  {
    return this.stdmes.lookup(data);
  }
  
  public String getStdmes()
  {
    return this.stdmes.getName();
  }
  
  public int setStdvrs(String data)
  {
    return this.stdvrs.lookup(data);
  }
  
  public String getStdvrs()
  {
    return this.stdvrs.getName();
  }
  
  public int setTabnam(String data)
  {
    return this.tabnam.lookup(data);
  }
  
  public String getTabnam()
  {
    return this.tabnam.getName();
  }
  
  public int setTest(String data)
  {
    return this.test.lookup(data);
  }
  
  public String getTest()
  {
    return this.test.getName();
  }
}
