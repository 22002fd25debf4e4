/*
 * Runs a background thread that lists file system roots and directories and loads a chosen image,
 * while the UI thread paints either a scrolling list or that image and forwards key presses here.
 * The scroll methods and openSelected are called from the UI side; openSelected sets currentPath
 * and task and notifies the thread. The run loop then does the listing or loading, stores the
 * result in items, imageData, image or message, sets task back to -1 and asks the screen to
 * redraw. Field mode picks the view paint draws, and pathStack records the directories entered so
 * the "..." entry can go back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class FileBrowser	extends Thread {

		/**
		 * Entry types kept in each FileEntry; paint passes the same value as the icon index to
		 * drawIconFromSheet. ITEM_DIRECTORY2 marks the "..." entry that goes up a level.
		 */
		public final static int ITEM_DIRECTORY=32;
		public final static int ITEM_IMAGE=33;
		public final static int ITEM_SONG=34;
		public final static int ITEM_GENERIC=35;
        public final static int ITEM_DIRECTORY2=36;
        
        /**
         * readFile refuses any file whose reported size exceeds this many bytes, before reading
         * any data.
         */
        private final static int MAX_IMAGE_SIZE=153600;
        
        private com.quavovia.Roshan.Animator screen;
        
        /**
         * FileEntry objects for the current listing; run rebuilds it, and paint and openSelected
         * read it through selectedIndex.
         */
        private Vector items=new Vector();
        
        /**
         * Prefix of every URL opened; entry paths and currentPath are relative to it.
         */
        private static String rootUrl;
        
        /**
         * Directory paths entered, newest last; while a directory is listed its top equals
         * currentPath, and listing the roots empties it.
         */
        private Vector pathStack=new Vector();
        
        private int selectedIndex=0;
        
        /**
         * Static, yet every constructor call sets it, so paint uses the latest instance's value
         * for the corner marks.
         */
        private static int headerHeight;
        private int lineHeight;
        private int itemHeight;
        private int contentWidth;
        private int padding;
        
        /**
         * Offset of the visible window within the image in image view, in pixels; the scroll
         * methods keep it between 0 and the image size minus the visible area.
         */
        private int scrollY;
        private int scrollX;
        
        /**
         * 0 shows the list and 1 shows the image; only the constructor and openSelected set it.
         */
        public int mode;
        // 0 lists the roots, 1 lists currentPath, 2 loads the image at currentPath, -1 waits
        public int task;
        /**
         * Path relative to rootUrl of the directory to list or the image to load; openSelected
         * sets it before it sets task.
         */
        private String currentPath;
        
        public byte[] imageData;
        public Image image;
        /**
         * Shown in image view while imageData is null; it starts as a string resource and a failed
         * load replaces it with the error message.
         */
        public String message=null;
        
        /**
         * Recomputed on every title bar draw, with one color per pixel row of the bar.
         */
        private int[] gradientColors;
        
        static {
                CalraRel.classLoaded("bq");
                rootUrl="file:///";
        }
        
        /**
         * Derives the layout from the screen's shared fonts and sizes: rows sit one text line
         * apart, and the highlighted row is the highlight font height plus 4. The content width
         * leaves a lineHeight-wide strip on the right where the scroll indicators go.
         */
        public FileBrowser(com.quavovia.Roshan.Animator screen) {
                this.screen=screen;
                this.lineHeight=com.quavovia.Roshan.Animator.textStyle.getFont().getHeight();
                this.headerHeight=com.quavovia.Roshan.Animator.titleHeight+6;
                this.itemHeight=com.quavovia.Roshan.Animator.highlightFont.getHeight()+4;
                this.contentWidth=com.quavovia.Roshan.Animator.screenWidth-lineHeight;
                this.padding=4;
                this.mode=0;
                this.message=com.quavovia.Roshan.Draw.getStringResource(232);
        }
        
        // Reads the whole file, refusing files larger than MAX_IMAGE_SIZE
        private static byte[] readFile(String url) throws Exception {
            
            FileConnection fc=null;
            ByteArrayOutputStream baos=null;
            InputStream is=null;
            
            try {
                    fc=(FileConnection)Connector.open(rootUrl+url,Connector.READ);
                    
                // The size is checked before the stream is opened, so an oversized file fails with
                // the string resource message and nothing is read.
                if((int)fc.fileSize()>MAX_IMAGE_SIZE) throw new Exception(com.quavovia.Roshan.Draw.getStringResource(121));
            
                    is=fc.openInputStream();
                    baos=new ByteArrayOutputStream();
                    
                    int i;
                    // Copies one byte at a time until end of stream, so the whole file ends up in
                    // memory.
                    while ((i=is.read()) != -1) {
                            baos.write(i);
                    }
                    
                    byte[] result=baos.toByteArray();
                    return result;
            }catch(Exception e) {
                    // Every failure, including the size check, is rethrown as a plain Exception
                    // that carries only the message, which run then shows to the user.
                    throw new Exception(e.getMessage());
            }finally {
                    // The stream, the connection and the buffer are closed whether reading
                    // succeeded or not; errors while closing are ignored so they cannot replace
                    // the result or the first exception.
                    if(is != null) {
                            try {
                                    is.close();
                            }catch(Exception e){}
                    }
                    
                    if(fc != null) {
                            try {
                                    fc.close();
                            }catch(Exception e){}
                    }
                    
                    if(baos != null) {
                            try {
                                    baos.close();
                            }catch(Exception e){}
                    }
            }
    }
    
    /**
     * Fills a band lineHeight rows tall, one full-width line per row, with colors interpolated
     * between config colors 62 and 63, then centers the caption in it. paint draws it after the
     * content, so it covers anything that reaches the top band.
     */
    private void drawTitleBar(Graphics g,String caption) {
      
        gradientColors=com.quavovia.Roshan.Draw.interpolateColors(com.quavovia.Roshan.Draw.getConfigInt(62),
                                    com.quavovia.Roshan.Draw.getConfigInt(63),lineHeight);
        
        for(int i=0;i<lineHeight;i++) {
            g.setColor(gradientColors[i]);
            g.drawLine(0,i,com.quavovia.Roshan.Animator.screenWidth+1,i);
        }
        
        // MIDP font constants: 64 is FACE_PROPORTIONAL, 0 is STYLE_PLAIN and 8 is SIZE_SMALL.
        g.setFont(Font.getFont(64,0,8));
        g.setColor(com.quavovia.Roshan.Draw.getConfigInt(64));
        g.drawString(caption,com.quavovia.Roshan.Animator.screenWidth/2,lineHeight/2-com.quavovia.Roshan.Animator.textHeight(g)/2,Graphics.HCENTER | Graphics.TOP);
    }
    
    
    /**
     * Paints the background and clips to a 2-pixel inset. In list mode with entries, the selected
     * entry sits in a highlighted box centered on the screen and its neighbours fan out above and
     * below it. In image mode it draws the image or the message, then the title bar and the scroll
     * indicators. In list mode with no entries, only the background and corner marks appear.
     */
    public final void paint(Graphics g) {
    	
            com.quavovia.Roshan.Draw.drawPanelBackground(g,0,0,2,com.quavovia.Roshan.Animator.screenWidth,com.quavovia.Roshan.Animator.screenHeight);
            g.setClip(2,2,com.quavovia.Roshan.Animator.screenWidth-4,com.quavovia.Roshan.Animator.screenHeight-4);
            g.setColor(com.quavovia.Roshan.Draw.getConfigInt(47));
        
            int y;
            synchronized(this) {
            if(mode==0 && items.size()>0) {
                // Example: screenHeight 320 and itemHeight 20 put the box at y 150 to 170; with
                // lineHeight 16 the entry above is drawn at 134, the next at 118, and so on.
                int startY=y=com.quavovia.Roshan.Animator.screenHeight/2-itemHeight/2;
                com.quavovia.Roshan.Draw.fillBorderRect(g,padding-2,contentWidth+2,y,y+itemHeight,
                          com.quavovia.Roshan.Draw.getConfigInt(66),
                          com.quavovia.Roshan.Draw.getConfigInt(67),
                          com.quavovia.Roshan.Draw.getConfigInt(68));
                
                com.quavovia.Roshan.Draw.drawIconFromSheet(g,((FileEntry)items.elementAt(selectedIndex)).type,padding,com.quavovia.Roshan.Animator.screenHeight/2-6,Graphics.TOP | Graphics.LEFT);
                g.setFont(com.quavovia.Roshan.Animator.highlightFont);
                g.setColor(com.quavovia.Roshan.Draw.getConfigInt(65));
                g.drawString(com.quavovia.Roshan.Animator.truncate(((FileEntry)items.elementAt(selectedIndex)).label,contentWidth-2*padding-12,g),2*padding+12,com.quavovia.Roshan.Animator.screenHeight/2-g.getFont().getHeight()/2,Graphics.TOP | Graphics.LEFT);
                g.setFont(com.quavovia.Roshan.Animator.textStyle.getFont());
                
                //Draw upper part
                if(this.selectedIndex>0) {
                  for(int i=selectedIndex-1;i>=0;i--) {
                        y=y-lineHeight;
                        com.quavovia.Roshan.Draw.drawIconFromSheet(g,((FileEntry)items.elementAt(i)).type,padding,y,Graphics.TOP | Graphics.LEFT);
                        g.drawString(com.quavovia.Roshan.Animator.truncate(((FileEntry)items.elementAt(i)).label,contentWidth-2*padding-12,g),2*padding+12,y,Graphics.TOP | Graphics.LEFT);
                        
                        // Stops after the first row drawn at or above lineHeight; the title bar
                        // painted later covers that band.
                        if(y<=lineHeight) break;
                  }
                  // This indicator appears only when some entry lies above the selection.
                  com.quavovia.Roshan.Draw.drawAlertIcon(g,com.quavovia.Roshan.Animator.screenWidth-lineHeight/2-padding,startY-4);
                }
                //Draw lower part
                y=com.quavovia.Roshan.Animator.screenHeight/2+itemHeight/2;
                // Rows below start just under the highlighted box, one lineHeight apart.
                if(this.selectedIndex<items.size()-1) {
                  for(int i=selectedIndex+1;i<items.size();i++) {
                        com.quavovia.Roshan.Draw.drawIconFromSheet(g,((FileEntry)items.elementAt(i)).type,padding,y,Graphics.TOP | Graphics.LEFT);
                        g.drawString(com.quavovia.Roshan.Animator.truncate(((FileEntry)items.elementAt(i)).label,contentWidth-2*padding-12,g),2*padding+12,y,Graphics.TOP | Graphics.LEFT);
                        
                        // The check comes after drawing, so the last row drawn is the first one
                        // that starts at or below screenHeight-lineHeight.
                        if(y>=com.quavovia.Roshan.Animator.screenHeight-lineHeight) break;
                        y+=lineHeight;
                  }
                  com.quavovia.Roshan.Draw.drawInfoIcon(g,com.quavovia.Roshan.Animator.screenWidth-lineHeight/2-padding,com.quavovia.Roshan.Animator.screenHeight/2+itemHeight/2+4);
                }
                
                this.drawTitleBar(g,com.quavovia.Roshan.Draw.getStringResource(270));
                    
            } else if(this.mode==1) {
                // The image is moved down by lineHeight so its top starts under the title bar, and
                // up and left by the scroll offsets.
                if(this.imageData!=null) g.drawImage(image,-scrollX,lineHeight-scrollY,Graphics.TOP | Graphics.LEFT);
                else {
                  g.setColor(com.quavovia.Roshan.Draw.getConfigInt(48));
                  g.drawString(message,com.quavovia.Roshan.Animator.screenWidth/2,com.quavovia.Roshan.Animator.screenHeight/2-(g.getFont().getHeight()+4)/2,Graphics.HCENTER | Graphics.TOP);
                }
                
                this.drawTitleBar(g,com.quavovia.Roshan.Draw.getStringResource(275));
                
                if(this.imageData!=null) {
                  if(scrollY!=0) com.quavovia.Roshan.Draw.drawAlertIcon(g,contentWidth+lineHeight/2,lineHeight+4);

                  // The visible part ends at scrollY plus screenHeight-2*lineHeight in image rows.
                  // The indicator shows while the image extends past that, the same test
                  // scrollDown uses.
                  if(scrollY+com.quavovia.Roshan.Animator.screenHeight-2*lineHeight<image.getHeight()) {
                        com.quavovia.Roshan.Draw.drawInfoIcon(g,com.quavovia.Roshan.Animator.screenWidth-lineHeight/2,com.quavovia.Roshan.Animator.screenHeight-2*lineHeight);
                  }
                  
                  
                  // The left and right indicators use the same tests as scrollLeft and
                  // scrollRight.
                  if(scrollX>0) com.quavovia.Roshan.Draw.drawToggleIcon(g,true,2,com.quavovia.Roshan.Animator.screenHeight-2*lineHeight+6);
                  if(scrollX+contentWidth<image.getWidth()) com.quavovia.Roshan.Draw.drawCheckIcon(g,true,contentWidth,com.quavovia.Roshan.Animator.screenHeight-2*lineHeight+6);
                }
            }
            
            }
            com.quavovia.Roshan.Draw.drawCornerMarks(g,0,this.headerHeight,2,com.quavovia.Roshan.Animator.screenWidth,com.quavovia.Roshan.Animator.screenHeight-this.headerHeight);
    }
    
    /**
     * In list mode it moves the selection down and stops at the last entry. In image mode it
     * scrolls by 20 pixels, or by what remains if less. Example: image height 300, screenHeight
     * 240, lineHeight 20 and scrollY 90 give a visible bottom of 290; 10 remain, so scrollY
     * becomes 100.
     */
    public final void scrollDown() {
            synchronized(this) {
              if(mode==0) {
                if(this.selectedIndex<items.size()-1) selectedIndex++;
              }else if(mode==1 && image!=null) {
                int y=scrollY+com.quavovia.Roshan.Animator.screenHeight-2*lineHeight;
                if(image.getHeight()>y) {
                  if(image.getHeight()-y<20) scrollY+=image.getHeight()-y;
                  else scrollY+=20;
                }
              }
            }
    }
    
    /**
     * Mirrors scrollDown: the selection stops at 0, and scrollY drops by 20 but never below 0, so
     * 15 becomes 0.
     */
    public final void scrollUp() {
            synchronized(this) {
              if(mode==0) {
                if(selectedIndex>0) selectedIndex--;
              }else if(mode==1) {
                if(scrollY>0) {
                  if(scrollY>20) scrollY-=20;
                  else scrollY=0;
                }
              }
            }
    }
    
    /**
     * Returns true only when the view actually moved; list mode always returns false.
     */
    public final boolean scrollLeft() {
            synchronized(this) {
              if(mode==1) {
                if(scrollX>0) {
                  if(scrollX>20) scrollX-=20;
                  else scrollX=0;
                  return true;
                }
              }
              return false;
            }
    }
    
    /**
     * The visible width is contentWidth. Example: image width 250 and contentWidth 220: from
     * scrollX 0 it moves 20 because 30 remained, and the next call moves the last 10 to reach 30.
     */
    public final boolean scrollRight() {
            synchronized(this) {
              if(mode==1 && image!=null) {
                if(scrollX+contentWidth<image.getWidth()) {
                  if(image.getWidth()-scrollX-contentWidth>20) scrollX+=20;
                  else scrollX+=image.getWidth()-scrollX-contentWidth;
                  return true;
                }
              }
              return false;
            }
    }
    
    /**
     * Turns the selected entry into work for run by setting currentPath and task, then wakes the
     * thread with notify. notify needs the monitor, which the synchronized block holds. Song and
     * generic entries leave task unchanged but still notify.
     */
    public final void openSelected() {
            synchronized(this) {
                if(items.size()==0) {
                  // With an empty list there is nothing to open, so a message is shown and a
                  // redraw requested.
                  this.screen.showMessage(com.quavovia.Roshan.Draw.getStringResource(306),43,com.quavovia.Roshan.Draw.getStringResource(144),com.quavovia.Roshan.Animator.commandsOk,1);
                  this.screen.requestRedraw(Integer.MAX_VALUE);
                }
                else {
                  int type=((FileEntry)items.elementAt(selectedIndex)).type;
                  if(type==ITEM_DIRECTORY) {
                    this.currentPath=((FileEntry)items.elementAt(selectedIndex)).path;
                    // Pushing keeps the stack top equal to the directory that will be listed.
                    pathStack.addElement(this.currentPath);
                    task=1;
                  }else if(type==ITEM_DIRECTORY2) {
                    // The "..." entry's path is null only when one directory is on the stack, so
                    // going up from a root returns to the root list.
                    if(((FileEntry)items.elementAt(selectedIndex)).path==null) task=0;
                    else {
                      // Pops the current directory and reopens its parent. Example: stack [A/,
                      // A/b/] becomes [A/], and A/ is listed again.
                      pathStack.removeElementAt(pathStack.size()-1);
          this.currentPath=(pathStack.elementAt(pathStack.size()-1).toString());
                      task=1;
                    }
                  }else if(type==ITEM_IMAGE) {
                    CalraRel.out.println("here0");
                    // Switches to image view at once, so paint shows message until the load
                    // finishes.
                    this.mode=1;
                    task=2;
                    this.currentPath=((FileEntry)items.elementAt(selectedIndex)).path;
                    CalraRel.out.println("here01");
                  }
                  
                  try {
                    this.notify();
                  } catch(Exception e){}
                }
            }
    }
    
    /**
     * Worker loop that never returns. task starts at 0 because int fields default to 0, so the
     * root list is built first. After each job task is set to -1, so the next pass waits. A redraw
     * is requested after every pass, including waits that time out.
     */
    public final void run() {
            while(true) {
              if(this.task==0) {
                
                // Listing the roots resets navigation, so entering a root gives a stack of one.
                pathStack.removeAllElements();
                
                
                try {
            String fc2;
            Enumeration e=FileSystemRegistry.listRoots();
            synchronized(this) {
            items.removeAllElements();
            while(e.hasMoreElements()) {
		fc2=(String)e.nextElement();
                // Only root names shorter than 5 characters are kept; each root's name is both its
                // path and its label.
                if(fc2.length()<5) items.addElement(new FileEntry(ITEM_DIRECTORY,0,fc2,fc2));
            }
            }
                }catch(SecurityException se) {
                    // A SecurityException (file access refused) and other failures show different
                    // string resources; items may be left empty.
                    screen.showMessage(com.quavovia.Roshan.Draw.getStringResource(26),com.quavovia.Roshan.Animator.iconError,com.quavovia.Roshan.Draw.getStringResource(113),com.quavovia.Roshan.Animator.commandsOk,2);
                }catch(Exception e) {
                    screen.showMessage(com.quavovia.Roshan.Draw.getStringResource(306),com.quavovia.Roshan.Animator.iconError,com.quavovia.Roshan.Draw.getStringResource(113),com.quavovia.Roshan.Animator.commandsOk,2);
                }
                
                task=-1;
                
              } else if(this.task==1) {
                // The selection resets to the first row, which is always the "..." entry added
                // below.
                selectedIndex=0;
                String url=currentPath;
              Connection fc=null;
              Enumeration e=null;
              try {
                    fc=Connector.open(rootUrl+url,Connector.READ);
                    e=((FileConnection)fc).list();
                    synchronized(this) {
                    items.removeAllElements();
                    
                    // At the top level the "..." path is null, which openSelected treats as going
                    // back to the roots; deeper down it carries the current directory.
                    if(pathStack.size()==1) items.addElement(new FileEntry(ITEM_DIRECTORY2,0,null,"..."));
                    else items.addElement(new FileEntry(ITEM_DIRECTORY2,0,pathStack.elementAt((pathStack.size())-1).toString(),"..."));
                    
                  while(e.hasMoreElements()) {
                       String fc2,tmp;
                       fc2=(String)e.nextElement();
                       tmp=fc2.toLowerCase();
                       // FileConnection.list marks directories with a trailing slash, and other
                       // names are sorted by lowercase extension. Paths are url+name, so directory
                       // paths keep their slash and can be appended to again. Example: url X/ and
                       // name Song.MP3 give ITEM_SONG with path X/Song.MP3.
                       items.addElement(new FileEntry(tmp.endsWith("/")?ITEM_DIRECTORY:(tmp.endsWith(".mp3"))?ITEM_SONG:(tmp.endsWith(".gif")||tmp.endsWith(".jpeg")||tmp.endsWith(".jpg")||tmp.endsWith(".png"))?ITEM_IMAGE:(tmp.endsWith("..."))?ITEM_DIRECTORY2:ITEM_GENERIC,0,url+fc2,fc2));
                  }
                  }
              }catch(Exception fe) {
                 // On failure the exception text is shown, and items keeps whatever it held when
                 // the failure occurred.
                 screen.showMessage(fe.toString(),com.quavovia.Roshan.Animator.iconError,com.quavovia.Roshan.Draw.getStringResource(113),com.quavovia.Roshan.Animator.commandsOk,2);
                 // A directory entered from the shown list is taken off the stack again.
                 for(int i=0;i<items.size();i++) {
                   if(url.equals(((FileEntry)items.elementAt(i)).path)) {
                     pathStack.removeElementAt(pathStack.size()-1);
                     break;
                   }
                 }
              }finally{
                 if(fc!=null) {
                    try {
                          fc.close();
                    } catch(Exception e3) {}
                 }
              }
	
                task=-1;
              } else if(this.task==2) {
                imageData=null;
                image=null;
                try {
                  // Both are cleared first and replaced on success; on failure message
                  // changes, and paint shows it while imageData is null.
                  byte[] data=readFile(this.currentPath);
                  image=Image.createImage(data,0,data.length);
                  imageData=data;
                }catch(Exception e) {
                  message=e.getMessage()!=null?e.getMessage():e.toString();
                }
                CalraRel.out.println("here4");
                task=-1;
                // Each newly loaded image starts at its top-left corner.
                scrollY=0;
                scrollX=0;
              } else {
                synchronized(this) {
                        try{
                                // Unless a task is already set, waits on this object's monitor until
                                // openSelected's notify or a 30-second timeout, then the loop checks task again.
                                if(this.task==-1) this.wait(30000);
                        } catch(Exception e){}
                 }
              }
              
              this.screen.requestRedraw(Integer.MAX_VALUE);
           }
    }
    
    /**
     * Repeats the static initializer, restoring rootUrl after staticSuperCleaningRoutine has
     * cleared it.
     */
    public static void staticClinitSuperClone() {
            CalraRel.classLoaded("bq");
            rootUrl="file:///";
    }
    
    /**
     * Clears the static state. Since every URL is built by appending to rootUrl, it must be
     * restored before any further listing or loading.
     */
    public static void staticSuperCleaningRoutine() {
            rootUrl=null;
            headerHeight=0;
    }
}
