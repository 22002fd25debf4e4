package calrarel;

import com.quavovia.Roshan.bb;
import com.quavovia.Roshan.d;
import com.quavovia.Roshan.e;
import com.quavovia.Roshan.f;
import com.quavovia.Roshan.g;
import com.quavovia.Roshan.k;
import com.quavovia.Roshan.q;
import com.quavovia.Roshan.s;

import unnamed.Main;
import unnamed.a;
import unnamed.ab;
import unnamed.ac;
import unnamed.ad;
import unnamed.ae;
import unnamed.af;
import unnamed.ag;
import unnamed.ah;
import unnamed.ai;
import unnamed.aj;
import unnamed.ak;
import unnamed.al;
import unnamed.an;
import unnamed.b;
import unnamed.ba;
import unnamed.bc;
import unnamed.bd;
import unnamed.be;
import unnamed.bf;
import unnamed.bg;
import unnamed.bh;
import unnamed.bi;
import unnamed.bj;
import unnamed.bk;
import unnamed.bl;
import unnamed.bm;
import unnamed.bo;
import unnamed.bp;
import unnamed.bq;
import unnamed.bs;
import unnamed.bt;
import unnamed.bu;
import unnamed.bv;
import unnamed.bw;
import unnamed.bx;
import unnamed.bz;
import unnamed.c;
import unnamed.ca;
import unnamed.cb;
import unnamed.cc;
import unnamed.cd;
import unnamed.cf;
import unnamed.ch;
import unnamed.ci;
import unnamed.cj;
import unnamed.ck;
import unnamed.cl;
import unnamed.cm;
import unnamed.cn;
import unnamed.co;
import unnamed.cq;
import unnamed.cr;
import unnamed.cs;
import unnamed.ct;
import unnamed.cu;
import unnamed.cv;
import unnamed.cw;
import unnamed.cx;
import unnamed.cy;
import unnamed.cz;
import unnamed.da;
import unnamed.dc;
import unnamed.dd;
import unnamed.de;
import unnamed.dg;
import unnamed.dh;
import unnamed.di;
import unnamed.dj;
import unnamed.dk;
import unnamed.dl;
import unnamed.dn;
import unnamed.do_;
import unnamed.dp;
import unnamed.dq;
import unnamed.dr;
import unnamed.dt;
import unnamed.dv;
import unnamed.dw;
import unnamed.dx;
import unnamed.dy;
import unnamed.dz;
import unnamed.ea;
import unnamed.eb;
import unnamed.ec;
import unnamed.ee;
import unnamed.ef;
import unnamed.eg;
import unnamed.eh;
import unnamed.ei;
import unnamed.ej;
import unnamed.ek;
import unnamed.el;
import unnamed.em;
import unnamed.en;
import unnamed.eo;
import unnamed.eq;
import unnamed.er;
import unnamed.es;
import unnamed.eu;
import unnamed.ev;
import unnamed.ew;
import unnamed.ex;
import unnamed.ey;
import unnamed.ez;
import unnamed.fb;
import unnamed.fc;
import unnamed.fd;
import unnamed.fe;
import unnamed.ff;
import unnamed.fh;
import unnamed.fj;
import unnamed.fk;
import unnamed.fl;
import unnamed.fm;
import unnamed.fn;
import unnamed.fo;
import unnamed.fp;
import unnamed.fq;
import unnamed.fs;
import unnamed.ft;
import unnamed.fu;
import unnamed.fv;
import unnamed.fw;
import unnamed.fx;
import unnamed.fy;
import unnamed.fz;
import unnamed.ga;
import unnamed.gb;
import unnamed.gc;
import unnamed.ge;
import unnamed.gf;
import unnamed.gg;
import unnamed.gi;
import unnamed.gj;
import unnamed.gk;
import unnamed.gl;
import unnamed.gm;
import unnamed.gn;
import unnamed.gp;
import unnamed.gq;
import unnamed.gr;
import unnamed.gs;
import unnamed.gt;
import unnamed.gv;
import unnamed.gx;
import unnamed.gy;
import unnamed.gz;
import unnamed.h;
import unnamed.ha;
import unnamed.hb;
import unnamed.hc;
import unnamed.hd;
import unnamed.i;
import unnamed.j;
import unnamed.l;
import unnamed.m;
import unnamed.n;
import unnamed.o;
import unnamed.p;
import unnamed.r;
import unnamed.t;
import unnamed.u;
import unnamed.v;
import unnamed.w;
import unnamed.x;
import unnamed.y;
import unnamed.z;

/**
 * Re-initializes or cleans the static state of an application class,
 * selected by its runtime class name.
 */
public abstract class ClassManager {
  /**
   * The class is abstract and has no instance state, so this constructor runs only through a
   * subclass; callers use the two static methods directly.
   */
  public ClassManager() {
  }

  /**
   * Calls staticClinitSuperClone on the one class whose key equals classCode. The match is exact
   * and case-sensitive, and the first matching branch wins. A key with no branch, including "" and
   * any name not listed, does nothing and reports nothing, so a misspelled key fails silently. A
   * null classCode throws NullPointerException at the first equals call. The chain tests up to 211
   * keys in order, so an unknown key pays for every comparison before falling through. The key set
   * and its order are mirrored in cleanClass; a class added to or removed from one method must be
   * changed in the other too.
   */
  public static void reinitClass(String classCode) {
    // Keys come in two forms. A bare name such as "Main" or "e" selects the class of that name in
    // package unnamed. A name starting with "com.quavovia.Roshan." selects the class of that
    // simple name in that package. "Main" and "com.quavovia.Roshan.Main" therefore reach two
    // different classes.
    if (classCode.equals("Main")) {
      Main.staticClinitSuperClone();
    } else if (classCode.equals("a")) {
      a.staticClinitSuperClone();
    } else if (classCode.equals("ab")) {
      ab.staticClinitSuperClone();
    } else if (classCode.equals("ac")) {
      ac.staticClinitSuperClone();
    } else if (classCode.equals("ad")) {
      ad.staticClinitSuperClone();
    } else if (classCode.equals("ae")) {
      ae.staticClinitSuperClone();
    } else if (classCode.equals("af")) {
      af.staticClinitSuperClone();
    } else if (classCode.equals("ag")) {
      ag.staticClinitSuperClone();
    } else if (classCode.equals("ah")) {
      ah.staticClinitSuperClone();
    } else if (classCode.equals("ai")) {
      ai.staticClinitSuperClone();
    } else if (classCode.equals("aj")) {
      aj.staticClinitSuperClone();
    } else if (classCode.equals("ak")) {
      ak.staticClinitSuperClone();
    } else if (classCode.equals("al")) {
      al.staticClinitSuperClone();
    } else if (classCode.equals("an")) {
      an.staticClinitSuperClone();
    } else if (classCode.equals("b")) {
      b.staticClinitSuperClone();
    } else if (classCode.equals("c")) {
      c.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.a")) {
      com.quavovia.Roshan.a.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.b")) {
      com.quavovia.Roshan.b.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.c")) {
      com.quavovia.Roshan.c.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.d")) {
      d.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.e")) {
      e.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.f")) {
      f.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.g")) {
      g.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.Main")) {
      com.quavovia.Roshan.Main.staticClinitSuperClone();
    } else if (classCode.equals("e")) {
      unnamed.e.staticClinitSuperClone();
    } else if (classCode.equals("f")) {
      unnamed.f.staticClinitSuperClone();
    } else if (classCode.equals("g")) {
      unnamed.g.staticClinitSuperClone();
    } else if (classCode.equals("h")) {
      h.staticClinitSuperClone();
    } else if (classCode.equals("i")) {
      i.staticClinitSuperClone();
    } else if (classCode.equals("j")) {
      j.staticClinitSuperClone();
    } else if (classCode.equals("l")) {
      l.staticClinitSuperClone();
    } else if (classCode.equals("m")) {
      m.staticClinitSuperClone();
    } else if (classCode.equals("n")) {
      n.staticClinitSuperClone();
    } else if (classCode.equals("o")) {
      o.staticClinitSuperClone();
    } else if (classCode.equals("p")) {
      p.staticClinitSuperClone();
    } else if (classCode.equals("r")) {
      r.staticClinitSuperClone();
    } else if (classCode.equals("t")) {
      t.staticClinitSuperClone();
    } else if (classCode.equals("u")) {
      u.staticClinitSuperClone();
    } else if (classCode.equals("v")) {
      v.staticClinitSuperClone();
    } else if (classCode.equals("w")) {
      w.staticClinitSuperClone();
    } else if (classCode.equals("x")) {
      x.staticClinitSuperClone();
    } else if (classCode.equals("y")) {
      y.staticClinitSuperClone();
    } else if (classCode.equals("z")) {
      z.staticClinitSuperClone();
    } else if (classCode.equals("ba")) {
      ba.staticClinitSuperClone();
    } else if (classCode.equals("bc")) {
      bc.staticClinitSuperClone();
    } else if (classCode.equals("bd")) {
      bd.staticClinitSuperClone();
    } else if (classCode.equals("be")) {
      be.staticClinitSuperClone();
    } else if (classCode.equals("bf")) {
      bf.staticClinitSuperClone();
    } else if (classCode.equals("bg")) {
      bg.staticClinitSuperClone();
    } else if (classCode.equals("bh")) {
      bh.staticClinitSuperClone();
    } else if (classCode.equals("bi")) {
      bi.staticClinitSuperClone();
    } else if (classCode.equals("bj")) {
      bj.staticClinitSuperClone();
    } else if (classCode.equals("bk")) {
      bk.staticClinitSuperClone();
    } else if (classCode.equals("bl")) {
      bl.staticClinitSuperClone();
    } else if (classCode.equals("bm")) {
      bm.staticClinitSuperClone();
    } else if (classCode.equals("bo")) {
      bo.staticClinitSuperClone();
    } else if (classCode.equals("bp")) {
      bp.staticClinitSuperClone();
    } else if (classCode.equals("bq")) {
      bq.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.h")) {
      com.quavovia.Roshan.h.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.i")) {
      com.quavovia.Roshan.i.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.j")) {
      com.quavovia.Roshan.j.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.k")) {
      k.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.l")) {
      com.quavovia.Roshan.l.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.m")) {
      com.quavovia.Roshan.m.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.n")) {
      com.quavovia.Roshan.n.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.o")) {
      com.quavovia.Roshan.o.staticClinitSuperClone();
    } else if (classCode.equals("bs")) {
      bs.staticClinitSuperClone();
    } else if (classCode.equals("bt")) {
      bt.staticClinitSuperClone();
    } else if (classCode.equals("bu")) {
      bu.staticClinitSuperClone();
    } else if (classCode.equals("bv")) {
      bv.staticClinitSuperClone();
    } else if (classCode.equals("bw")) {
      bw.staticClinitSuperClone();
    } else if (classCode.equals("bx")) {
      bx.staticClinitSuperClone();
    } else if (classCode.equals("bz")) {
      bz.staticClinitSuperClone();
    } else if (classCode.equals("ca")) {
      ca.staticClinitSuperClone();
    } else if (classCode.equals("cb")) {
      cb.staticClinitSuperClone();
    } else if (classCode.equals("cc")) {
      cc.staticClinitSuperClone();
    } else if (classCode.equals("cd")) {
      cd.staticClinitSuperClone();
    } else if (classCode.equals("cf")) {
      cf.staticClinitSuperClone();
    } else if (classCode.equals("ch")) {
      ch.staticClinitSuperClone();
    } else if (classCode.equals("ci")) {
      ci.staticClinitSuperClone();
    } else if (classCode.equals("cj")) {
      cj.staticClinitSuperClone();
    } else if (classCode.equals("ck")) {
      ck.staticClinitSuperClone();
    } else if (classCode.equals("cl")) {
      cl.staticClinitSuperClone();
    } else if (classCode.equals("cm")) {
      cm.staticClinitSuperClone();
    } else if (classCode.equals("cn")) {
      cn.staticClinitSuperClone();
    } else if (classCode.equals("co")) {
      co.staticClinitSuperClone();
    } else if (classCode.equals("cq")) {
      cq.staticClinitSuperClone();
    } else if (classCode.equals("cr")) {
      cr.staticClinitSuperClone();
    } else if (classCode.equals("cs")) {
      cs.staticClinitSuperClone();
    } else if (classCode.equals("ct")) {
      ct.staticClinitSuperClone();
    } else if (classCode.equals("cu")) {
      cu.staticClinitSuperClone();
    } else if (classCode.equals("cv")) {
      cv.staticClinitSuperClone();
    } else if (classCode.equals("cw")) {
      cw.staticClinitSuperClone();
    } else if (classCode.equals("cx")) {
      cx.staticClinitSuperClone();
    } else if (classCode.equals("cy")) {
      cy.staticClinitSuperClone();
    } else if (classCode.equals("cz")) {
      cz.staticClinitSuperClone();
    } else if (classCode.equals("da")) {
      da.staticClinitSuperClone();
    } else if (classCode.equals("dc")) {
      dc.staticClinitSuperClone();
    } else if (classCode.equals("dd")) {
      dd.staticClinitSuperClone();
    } else if (classCode.equals("de")) {
      de.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.p")) {
      com.quavovia.Roshan.p.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.q")) {
      q.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.r")) {
      com.quavovia.Roshan.r.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.s")) {
      s.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.t")) {
      com.quavovia.Roshan.t.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.u")) {
      com.quavovia.Roshan.u.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.v")) {
      com.quavovia.Roshan.v.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.w")) {
      com.quavovia.Roshan.w.staticClinitSuperClone();
    } else if (classCode.equals("dg")) {
      dg.staticClinitSuperClone();
    } else if (classCode.equals("dh")) {
      dh.staticClinitSuperClone();
    } else if (classCode.equals("di")) {
      di.staticClinitSuperClone();
    } else if (classCode.equals("dj")) {
      dj.staticClinitSuperClone();
    } else if (classCode.equals("dk")) {
      dk.staticClinitSuperClone();
    } else if (classCode.equals("dl")) {
      dl.staticClinitSuperClone();
    } else if (classCode.equals("dn")) {
      dn.staticClinitSuperClone();
    } else if (classCode.equals("do")) {
      do_.staticClinitSuperClone();
    } else if (classCode.equals("dp")) {
      dp.staticClinitSuperClone();
    } else if (classCode.equals("dq")) {
      dq.staticClinitSuperClone();
    } else if (classCode.equals("dr")) {
      dr.staticClinitSuperClone();
    } else if (classCode.equals("dt")) {
      dt.staticClinitSuperClone();
    } else if (classCode.equals("dv")) {
      dv.staticClinitSuperClone();
    } else if (classCode.equals("dw")) {
      dw.staticClinitSuperClone();
    } else if (classCode.equals("dx")) {
      dx.staticClinitSuperClone();
    } else if (classCode.equals("dy")) {
      dy.staticClinitSuperClone();
    } else if (classCode.equals("dz")) {
      dz.staticClinitSuperClone();
    } else if (classCode.equals("ea")) {
      ea.staticClinitSuperClone();
    } else if (classCode.equals("eb")) {
      eb.staticClinitSuperClone();
    } else if (classCode.equals("ec")) {
      ec.staticClinitSuperClone();
    } else if (classCode.equals("ee")) {
      ee.staticClinitSuperClone();
    } else if (classCode.equals("ef")) {
      ef.staticClinitSuperClone();
    } else if (classCode.equals("eg")) {
      eg.staticClinitSuperClone();
    } else if (classCode.equals("eh")) {
      eh.staticClinitSuperClone();
    } else if (classCode.equals("ei")) {
      ei.staticClinitSuperClone();
    } else if (classCode.equals("ej")) {
      ej.staticClinitSuperClone();
    } else if (classCode.equals("ek")) {
      ek.staticClinitSuperClone();
    } else if (classCode.equals("el")) {
      el.staticClinitSuperClone();
    } else if (classCode.equals("em")) {
      em.staticClinitSuperClone();
    } else if (classCode.equals("en")) {
      en.staticClinitSuperClone();
    } else if (classCode.equals("eo")) {
      eo.staticClinitSuperClone();
    } else if (classCode.equals("eq")) {
      eq.staticClinitSuperClone();
    } else if (classCode.equals("er")) {
      er.staticClinitSuperClone();
    } else if (classCode.equals("es")) {
      es.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.x")) {
      com.quavovia.Roshan.x.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.y")) {
      com.quavovia.Roshan.y.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.z")) {
      com.quavovia.Roshan.z.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.ba")) {
      com.quavovia.Roshan.ba.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bb")) {
      bb.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bc")) {
      com.quavovia.Roshan.bc.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bd")) {
      com.quavovia.Roshan.bd.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.be")) {
      com.quavovia.Roshan.be.staticClinitSuperClone();
    } else if (classCode.equals("eu")) {
      eu.staticClinitSuperClone();
    } else if (classCode.equals("ev")) {
      ev.staticClinitSuperClone();
    } else if (classCode.equals("ew")) {
      ew.staticClinitSuperClone();
    } else if (classCode.equals("ex")) {
      ex.staticClinitSuperClone();
    } else if (classCode.equals("ey")) {
      ey.staticClinitSuperClone();
    } else if (classCode.equals("ez")) {
      ez.staticClinitSuperClone();
    } else if (classCode.equals("fb")) {
      fb.staticClinitSuperClone();
    } else if (classCode.equals("fc")) {
      fc.staticClinitSuperClone();
    } else if (classCode.equals("fd")) {
      fd.staticClinitSuperClone();
    } else if (classCode.equals("fe")) {
      fe.staticClinitSuperClone();
    } else if (classCode.equals("ff")) {
      ff.staticClinitSuperClone();
    } else if (classCode.equals("fh")) {
      fh.staticClinitSuperClone();
    } else if (classCode.equals("fj")) {
      fj.staticClinitSuperClone();
    } else if (classCode.equals("fk")) {
      fk.staticClinitSuperClone();
    } else if (classCode.equals("fl")) {
      fl.staticClinitSuperClone();
    } else if (classCode.equals("fm")) {
      fm.staticClinitSuperClone();
    } else if (classCode.equals("fn")) {
      fn.staticClinitSuperClone();
    } else if (classCode.equals("fo")) {
      fo.staticClinitSuperClone();
    } else if (classCode.equals("fp")) {
      fp.staticClinitSuperClone();
    } else if (classCode.equals("fq")) {
      fq.staticClinitSuperClone();
    } else if (classCode.equals("fs")) {
      fs.staticClinitSuperClone();
    } else if (classCode.equals("ft")) {
      ft.staticClinitSuperClone();
    } else if (classCode.equals("fu")) {
      fu.staticClinitSuperClone();
    } else if (classCode.equals("fv")) {
      fv.staticClinitSuperClone();
    } else if (classCode.equals("fw")) {
      fw.staticClinitSuperClone();
    } else if (classCode.equals("fx")) {
      fx.staticClinitSuperClone();
    } else if (classCode.equals("fy")) {
      fy.staticClinitSuperClone();
    } else if (classCode.equals("fz")) {
      fz.staticClinitSuperClone();
    } else if (classCode.equals("ga")) {
      ga.staticClinitSuperClone();
    } else if (classCode.equals("gb")) {
      gb.staticClinitSuperClone();
    } else if (classCode.equals("gc")) {
      gc.staticClinitSuperClone();
    } else if (classCode.equals("ge")) {
      ge.staticClinitSuperClone();
    } else if (classCode.equals("gf")) {
      gf.staticClinitSuperClone();
    } else if (classCode.equals("gg")) {
      gg.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bf")) {
      com.quavovia.Roshan.bf.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bg")) {
      com.quavovia.Roshan.bg.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bh")) {
      com.quavovia.Roshan.bh.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bi")) {
      com.quavovia.Roshan.bi.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bj")) {
      com.quavovia.Roshan.bj.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bk")) {
      com.quavovia.Roshan.bk.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bl")) {
      com.quavovia.Roshan.bl.staticClinitSuperClone();
    } else if (classCode.equals("com.quavovia.Roshan.bm")) {
      com.quavovia.Roshan.bm.staticClinitSuperClone();
    } else if (classCode.equals("gi")) {
      gi.staticClinitSuperClone();
    } else if (classCode.equals("gj")) {
      gj.staticClinitSuperClone();
    } else if (classCode.equals("gk")) {
      gk.staticClinitSuperClone();
    } else if (classCode.equals("gl")) {
      gl.staticClinitSuperClone();
    } else if (classCode.equals("gm")) {
      gm.staticClinitSuperClone();
    } else if (classCode.equals("gn")) {
      gn.staticClinitSuperClone();
    } else if (classCode.equals("gp")) {
      gp.staticClinitSuperClone();
    } else if (classCode.equals("gq")) {
      gq.staticClinitSuperClone();
    } else if (classCode.equals("gr")) {
      gr.staticClinitSuperClone();
    } else if (classCode.equals("gs")) {
      gs.staticClinitSuperClone();
    } else if (classCode.equals("gt")) {
      gt.staticClinitSuperClone();
    } else if (classCode.equals("gv")) {
      gv.staticClinitSuperClone();
    } else if (classCode.equals("gx")) {
      gx.staticClinitSuperClone();
    } else if (classCode.equals("gy")) {
      gy.staticClinitSuperClone();
    } else if (classCode.equals("gz")) {
      gz.staticClinitSuperClone();
    } else if (classCode.equals("ha")) {
      ha.staticClinitSuperClone();
    } else if (classCode.equals("hb")) {
      hb.staticClinitSuperClone();
    } else if (classCode.equals("hc")) {
      hc.staticClinitSuperClone();
    } else if (classCode.equals("hd")) {
      hd.staticClinitSuperClone();
    }
  }

  /**
   * Calls staticSuperCleaningRoutine on the one class whose key equals classCode. This uses the
   * same keys, in the same order and with the same package rules, as reinitClass. A key with no
   * branch does nothing, and a null classCode throws NullPointerException. Keeping both chains
   * aligned means any key accepted by one method is accepted by the other. A mismatch would let a
   * class be cleaned but never reinitialized, or the reverse, with no error.
   */
  public static void cleanClass(String classCode) {
    // Bare keys select classes in package unnamed; keys with the "com.quavovia.Roshan." prefix
    // select that package. The two forms never collide, so each key reaches at most one branch.
    if (classCode.equals("Main")) {
      Main.staticSuperCleaningRoutine();
    } else if (classCode.equals("a")) {
      a.staticSuperCleaningRoutine();
    } else if (classCode.equals("ab")) {
      ab.staticSuperCleaningRoutine();
    } else if (classCode.equals("ac")) {
      ac.staticSuperCleaningRoutine();
    } else if (classCode.equals("ad")) {
      ad.staticSuperCleaningRoutine();
    } else if (classCode.equals("ae")) {
      ae.staticSuperCleaningRoutine();
    } else if (classCode.equals("af")) {
      af.staticSuperCleaningRoutine();
    } else if (classCode.equals("ag")) {
      ag.staticSuperCleaningRoutine();
    } else if (classCode.equals("ah")) {
      ah.staticSuperCleaningRoutine();
    } else if (classCode.equals("ai")) {
      ai.staticSuperCleaningRoutine();
    } else if (classCode.equals("aj")) {
      aj.staticSuperCleaningRoutine();
    } else if (classCode.equals("ak")) {
      ak.staticSuperCleaningRoutine();
    } else if (classCode.equals("al")) {
      al.staticSuperCleaningRoutine();
    } else if (classCode.equals("an")) {
      an.staticSuperCleaningRoutine();
    } else if (classCode.equals("b")) {
      b.staticSuperCleaningRoutine();
    } else if (classCode.equals("c")) {
      c.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.a")) {
      com.quavovia.Roshan.a.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.b")) {
      com.quavovia.Roshan.b.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.c")) {
      com.quavovia.Roshan.c.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.d")) {
      d.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.e")) {
      e.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.f")) {
      f.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.g")) {
      g.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.Main")) {
      com.quavovia.Roshan.Main.staticSuperCleaningRoutine();
    } else if (classCode.equals("e")) {
      unnamed.e.staticSuperCleaningRoutine();
    } else if (classCode.equals("f")) {
      unnamed.f.staticSuperCleaningRoutine();
    } else if (classCode.equals("g")) {
      unnamed.g.staticSuperCleaningRoutine();
    } else if (classCode.equals("h")) {
      h.staticSuperCleaningRoutine();
    } else if (classCode.equals("i")) {
      i.staticSuperCleaningRoutine();
    } else if (classCode.equals("j")) {
      j.staticSuperCleaningRoutine();
    } else if (classCode.equals("l")) {
      l.staticSuperCleaningRoutine();
    } else if (classCode.equals("m")) {
      m.staticSuperCleaningRoutine();
    } else if (classCode.equals("n")) {
      n.staticSuperCleaningRoutine();
    } else if (classCode.equals("o")) {
      o.staticSuperCleaningRoutine();
    } else if (classCode.equals("p")) {
      p.staticSuperCleaningRoutine();
    } else if (classCode.equals("r")) {
      r.staticSuperCleaningRoutine();
    } else if (classCode.equals("t")) {
      t.staticSuperCleaningRoutine();
    } else if (classCode.equals("u")) {
      u.staticSuperCleaningRoutine();
    } else if (classCode.equals("v")) {
      v.staticSuperCleaningRoutine();
    } else if (classCode.equals("w")) {
      w.staticSuperCleaningRoutine();
    } else if (classCode.equals("x")) {
      x.staticSuperCleaningRoutine();
    } else if (classCode.equals("y")) {
      y.staticSuperCleaningRoutine();
    } else if (classCode.equals("z")) {
      z.staticSuperCleaningRoutine();
    } else if (classCode.equals("ba")) {
      ba.staticSuperCleaningRoutine();
    } else if (classCode.equals("bc")) {
      bc.staticSuperCleaningRoutine();
    } else if (classCode.equals("bd")) {
      bd.staticSuperCleaningRoutine();
    } else if (classCode.equals("be")) {
      be.staticSuperCleaningRoutine();
    } else if (classCode.equals("bf")) {
      bf.staticSuperCleaningRoutine();
    } else if (classCode.equals("bg")) {
      bg.staticSuperCleaningRoutine();
    } else if (classCode.equals("bh")) {
      bh.staticSuperCleaningRoutine();
    } else if (classCode.equals("bi")) {
      bi.staticSuperCleaningRoutine();
    } else if (classCode.equals("bj")) {
      bj.staticSuperCleaningRoutine();
    } else if (classCode.equals("bk")) {
      bk.staticSuperCleaningRoutine();
    } else if (classCode.equals("bl")) {
      bl.staticSuperCleaningRoutine();
    } else if (classCode.equals("bm")) {
      bm.staticSuperCleaningRoutine();
    } else if (classCode.equals("bo")) {
      bo.staticSuperCleaningRoutine();
    } else if (classCode.equals("bp")) {
      bp.staticSuperCleaningRoutine();
    } else if (classCode.equals("bq")) {
      bq.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.h")) {
      com.quavovia.Roshan.h.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.i")) {
      com.quavovia.Roshan.i.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.j")) {
      com.quavovia.Roshan.j.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.k")) {
      k.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.l")) {
      com.quavovia.Roshan.l.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.m")) {
      com.quavovia.Roshan.m.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.n")) {
      com.quavovia.Roshan.n.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.o")) {
      com.quavovia.Roshan.o.staticSuperCleaningRoutine();
    } else if (classCode.equals("bs")) {
      bs.staticSuperCleaningRoutine();
    } else if (classCode.equals("bt")) {
      bt.staticSuperCleaningRoutine();
    } else if (classCode.equals("bu")) {
      bu.staticSuperCleaningRoutine();
    } else if (classCode.equals("bv")) {
      bv.staticSuperCleaningRoutine();
    } else if (classCode.equals("bw")) {
      bw.staticSuperCleaningRoutine();
    } else if (classCode.equals("bx")) {
      bx.staticSuperCleaningRoutine();
    } else if (classCode.equals("bz")) {
      bz.staticSuperCleaningRoutine();
    } else if (classCode.equals("ca")) {
      ca.staticSuperCleaningRoutine();
    } else if (classCode.equals("cb")) {
      cb.staticSuperCleaningRoutine();
    } else if (classCode.equals("cc")) {
      cc.staticSuperCleaningRoutine();
    } else if (classCode.equals("cd")) {
      cd.staticSuperCleaningRoutine();
    } else if (classCode.equals("cf")) {
      cf.staticSuperCleaningRoutine();
    } else if (classCode.equals("ch")) {
      ch.staticSuperCleaningRoutine();
    } else if (classCode.equals("ci")) {
      ci.staticSuperCleaningRoutine();
    } else if (classCode.equals("cj")) {
      cj.staticSuperCleaningRoutine();
    } else if (classCode.equals("ck")) {
      ck.staticSuperCleaningRoutine();
    } else if (classCode.equals("cl")) {
      cl.staticSuperCleaningRoutine();
    } else if (classCode.equals("cm")) {
      cm.staticSuperCleaningRoutine();
    } else if (classCode.equals("cn")) {
      cn.staticSuperCleaningRoutine();
    } else if (classCode.equals("co")) {
      co.staticSuperCleaningRoutine();
    } else if (classCode.equals("cq")) {
      cq.staticSuperCleaningRoutine();
    } else if (classCode.equals("cr")) {
      cr.staticSuperCleaningRoutine();
    } else if (classCode.equals("cs")) {
      cs.staticSuperCleaningRoutine();
    } else if (classCode.equals("ct")) {
      ct.staticSuperCleaningRoutine();
    } else if (classCode.equals("cu")) {
      cu.staticSuperCleaningRoutine();
    } else if (classCode.equals("cv")) {
      cv.staticSuperCleaningRoutine();
    } else if (classCode.equals("cw")) {
      cw.staticSuperCleaningRoutine();
    } else if (classCode.equals("cx")) {
      cx.staticSuperCleaningRoutine();
    } else if (classCode.equals("cy")) {
      cy.staticSuperCleaningRoutine();
    } else if (classCode.equals("cz")) {
      cz.staticSuperCleaningRoutine();
    } else if (classCode.equals("da")) {
      da.staticSuperCleaningRoutine();
    } else if (classCode.equals("dc")) {
      dc.staticSuperCleaningRoutine();
    } else if (classCode.equals("dd")) {
      dd.staticSuperCleaningRoutine();
    } else if (classCode.equals("de")) {
      de.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.p")) {
      com.quavovia.Roshan.p.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.q")) {
      q.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.r")) {
      com.quavovia.Roshan.r.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.s")) {
      s.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.t")) {
      com.quavovia.Roshan.t.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.u")) {
      com.quavovia.Roshan.u.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.v")) {
      com.quavovia.Roshan.v.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.w")) {
      com.quavovia.Roshan.w.staticSuperCleaningRoutine();
    } else if (classCode.equals("dg")) {
      dg.staticSuperCleaningRoutine();
    } else if (classCode.equals("dh")) {
      dh.staticSuperCleaningRoutine();
    } else if (classCode.equals("di")) {
      di.staticSuperCleaningRoutine();
    } else if (classCode.equals("dj")) {
      dj.staticSuperCleaningRoutine();
    } else if (classCode.equals("dk")) {
      dk.staticSuperCleaningRoutine();
    } else if (classCode.equals("dl")) {
      dl.staticSuperCleaningRoutine();
    } else if (classCode.equals("dn")) {
      dn.staticSuperCleaningRoutine();
    } else if (classCode.equals("do")) {
      do_.staticSuperCleaningRoutine();
    } else if (classCode.equals("dp")) {
      dp.staticSuperCleaningRoutine();
    } else if (classCode.equals("dq")) {
      dq.staticSuperCleaningRoutine();
    } else if (classCode.equals("dr")) {
      dr.staticSuperCleaningRoutine();
    } else if (classCode.equals("dt")) {
      dt.staticSuperCleaningRoutine();
    } else if (classCode.equals("dv")) {
      dv.staticSuperCleaningRoutine();
    } else if (classCode.equals("dw")) {
      dw.staticSuperCleaningRoutine();
    } else if (classCode.equals("dx")) {
      dx.staticSuperCleaningRoutine();
    } else if (classCode.equals("dy")) {
      dy.staticSuperCleaningRoutine();
    } else if (classCode.equals("dz")) {
      dz.staticSuperCleaningRoutine();
    } else if (classCode.equals("ea")) {
      ea.staticSuperCleaningRoutine();
    } else if (classCode.equals("eb")) {
      eb.staticSuperCleaningRoutine();
    } else if (classCode.equals("ec")) {
      ec.staticSuperCleaningRoutine();
    } else if (classCode.equals("ee")) {
      ee.staticSuperCleaningRoutine();
    } else if (classCode.equals("ef")) {
      ef.staticSuperCleaningRoutine();
    } else if (classCode.equals("eg")) {
      eg.staticSuperCleaningRoutine();
    } else if (classCode.equals("eh")) {
      eh.staticSuperCleaningRoutine();
    } else if (classCode.equals("ei")) {
      ei.staticSuperCleaningRoutine();
    } else if (classCode.equals("ej")) {
      ej.staticSuperCleaningRoutine();
    } else if (classCode.equals("ek")) {
      ek.staticSuperCleaningRoutine();
    } else if (classCode.equals("el")) {
      el.staticSuperCleaningRoutine();
    } else if (classCode.equals("em")) {
      em.staticSuperCleaningRoutine();
    } else if (classCode.equals("en")) {
      en.staticSuperCleaningRoutine();
    } else if (classCode.equals("eo")) {
      eo.staticSuperCleaningRoutine();
    } else if (classCode.equals("eq")) {
      eq.staticSuperCleaningRoutine();
    } else if (classCode.equals("er")) {
      er.staticSuperCleaningRoutine();
    } else if (classCode.equals("es")) {
      es.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.x")) {
      com.quavovia.Roshan.x.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.y")) {
      com.quavovia.Roshan.y.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.z")) {
      com.quavovia.Roshan.z.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.ba")) {
      com.quavovia.Roshan.ba.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bb")) {
      bb.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bc")) {
      com.quavovia.Roshan.bc.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bd")) {
      com.quavovia.Roshan.bd.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.be")) {
      com.quavovia.Roshan.be.staticSuperCleaningRoutine();
    } else if (classCode.equals("eu")) {
      eu.staticSuperCleaningRoutine();
    } else if (classCode.equals("ev")) {
      ev.staticSuperCleaningRoutine();
    } else if (classCode.equals("ew")) {
      ew.staticSuperCleaningRoutine();
    } else if (classCode.equals("ex")) {
      ex.staticSuperCleaningRoutine();
    } else if (classCode.equals("ey")) {
      ey.staticSuperCleaningRoutine();
    } else if (classCode.equals("ez")) {
      ez.staticSuperCleaningRoutine();
    } else if (classCode.equals("fb")) {
      fb.staticSuperCleaningRoutine();
    } else if (classCode.equals("fc")) {
      fc.staticSuperCleaningRoutine();
    } else if (classCode.equals("fd")) {
      fd.staticSuperCleaningRoutine();
    } else if (classCode.equals("fe")) {
      fe.staticSuperCleaningRoutine();
    } else if (classCode.equals("ff")) {
      ff.staticSuperCleaningRoutine();
    } else if (classCode.equals("fh")) {
      fh.staticSuperCleaningRoutine();
    } else if (classCode.equals("fj")) {
      fj.staticSuperCleaningRoutine();
    } else if (classCode.equals("fk")) {
      fk.staticSuperCleaningRoutine();
    } else if (classCode.equals("fl")) {
      fl.staticSuperCleaningRoutine();
    } else if (classCode.equals("fm")) {
      fm.staticSuperCleaningRoutine();
    } else if (classCode.equals("fn")) {
      fn.staticSuperCleaningRoutine();
    } else if (classCode.equals("fo")) {
      fo.staticSuperCleaningRoutine();
    } else if (classCode.equals("fp")) {
      fp.staticSuperCleaningRoutine();
    } else if (classCode.equals("fq")) {
      fq.staticSuperCleaningRoutine();
    } else if (classCode.equals("fs")) {
      fs.staticSuperCleaningRoutine();
    } else if (classCode.equals("ft")) {
      ft.staticSuperCleaningRoutine();
    } else if (classCode.equals("fu")) {
      fu.staticSuperCleaningRoutine();
    } else if (classCode.equals("fv")) {
      fv.staticSuperCleaningRoutine();
    } else if (classCode.equals("fw")) {
      fw.staticSuperCleaningRoutine();
    } else if (classCode.equals("fx")) {
      fx.staticSuperCleaningRoutine();
    } else if (classCode.equals("fy")) {
      fy.staticSuperCleaningRoutine();
    } else if (classCode.equals("fz")) {
      fz.staticSuperCleaningRoutine();
    } else if (classCode.equals("ga")) {
      ga.staticSuperCleaningRoutine();
    } else if (classCode.equals("gb")) {
      gb.staticSuperCleaningRoutine();
    } else if (classCode.equals("gc")) {
      gc.staticSuperCleaningRoutine();
    } else if (classCode.equals("ge")) {
      ge.staticSuperCleaningRoutine();
    } else if (classCode.equals("gf")) {
      gf.staticSuperCleaningRoutine();
    } else if (classCode.equals("gg")) {
      gg.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bf")) {
      com.quavovia.Roshan.bf.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bg")) {
      com.quavovia.Roshan.bg.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bh")) {
      com.quavovia.Roshan.bh.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bi")) {
      com.quavovia.Roshan.bi.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bj")) {
      com.quavovia.Roshan.bj.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bk")) {
      com.quavovia.Roshan.bk.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bl")) {
      com.quavovia.Roshan.bl.staticSuperCleaningRoutine();
    } else if (classCode.equals("com.quavovia.Roshan.bm")) {
      com.quavovia.Roshan.bm.staticSuperCleaningRoutine();
    } else if (classCode.equals("gi")) {
      gi.staticSuperCleaningRoutine();
    } else if (classCode.equals("gj")) {
      gj.staticSuperCleaningRoutine();
    } else if (classCode.equals("gk")) {
      gk.staticSuperCleaningRoutine();
    } else if (classCode.equals("gl")) {
      gl.staticSuperCleaningRoutine();
    } else if (classCode.equals("gm")) {
      gm.staticSuperCleaningRoutine();
    } else if (classCode.equals("gn")) {
      gn.staticSuperCleaningRoutine();
    } else if (classCode.equals("gp")) {
      gp.staticSuperCleaningRoutine();
    } else if (classCode.equals("gq")) {
      gq.staticSuperCleaningRoutine();
    } else if (classCode.equals("gr")) {
      gr.staticSuperCleaningRoutine();
    } else if (classCode.equals("gs")) {
      gs.staticSuperCleaningRoutine();
    } else if (classCode.equals("gt")) {
      gt.staticSuperCleaningRoutine();
    } else if (classCode.equals("gv")) {
      gv.staticSuperCleaningRoutine();
    } else if (classCode.equals("gx")) {
      gx.staticSuperCleaningRoutine();
    } else if (classCode.equals("gy")) {
      gy.staticSuperCleaningRoutine();
    } else if (classCode.equals("gz")) {
      gz.staticSuperCleaningRoutine();
    } else if (classCode.equals("ha")) {
      ha.staticSuperCleaningRoutine();
    } else if (classCode.equals("hb")) {
      hb.staticSuperCleaningRoutine();
    } else if (classCode.equals("hc")) {
      hc.staticSuperCleaningRoutine();
    } else if (classCode.equals("hd")) {
      hd.staticSuperCleaningRoutine();
    }
  }
}
