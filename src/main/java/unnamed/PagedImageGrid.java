/*
 * Keeps a static icon cache backed by one record store per icon code or alias, finds icon keywords
 * in text, and paints a scrolling grid of the icons in keys with a selection cursor. lookup tries
 * the cache and then the stores, register fills both, and paint calls lookup for the visible keys.
 * The cache, key lists, layout and stream fields are static and shared by every instance. When
 * paint meets an uncached icon it notifies this thread, whose run loop then asks the canvas to
 * repaint, so icons appear over several paints.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import com.quavovia.Roshan.GraphicsUtil2;
import com.quavovia.Roshan.MainCanvas3;

import calrarel.CalraRel;

/**
 * Paged grid of icons
 * with the selected icon's name below
 */
final public class PagedImageGrid extends Thread
{
    static
    {
        CalraRel.classLoaded("dl");
    }

    /**
     * One-based index into keys of the highlighted icon.
     */
    private int selected = 1;
    /**
     * One-based number of the key row drawn at the top of the grid; navigation scrolls it by whole
     * rows.
     */
    private int page =1;

    /**
     * These are static, so every constructor call and recalcLayout reset them for all instances
     * from the screen size.
     */
    private static int columns;
    private static int rows;
   
    
    //Hashtable mapping icon codes to entries and keywords to icon codes
    //keys - icon codes, altKeys - further keywords matched after the codes
    public static Hashtable imageCache=new Hashtable();
    
    private MainCanvas3 canvas;
    public static Vector keys = new Vector();
    public static Vector altKeys = new Vector();
    
    public String title = null;    

    /**
     * Icon size plus a three-pixel gap, used for spacing and for the selection frame.
     */
    private static int cellSize = MainCanvas3.iconSize + 3;

    /**
     * Static working streams for encode and decode, used only under the PagedImageGrid class lock
     * so that concurrent calls do not share them.
     */
    private static ByteArrayInputStream readBuffer = null;
    private static DataInputStream reader = null;

    private static ByteArrayOutputStream writeBuffer = null;
    private static DataOutputStream writer = null;

    /**
     * Shared by saveToStore and loadFromStore, both of which reset and use it only inside
     * storeLock.
     */
    private static RecordStore recordStore = null;
    private static Object storeLock = new Object();

    public PagedImageGrid(MainCanvas3 canvas)
    {    
        this.canvas = canvas;        
        // For example, 16-pixel icons give a 19-pixel cell, and a 176-pixel width gives 176/19 =
        // 9, less 2, so 7 columns.
        columns = MainCanvas3.screenWidth/cellSize - 2;
        rows = MainCanvas3.screenHeight/cellSize - 2;
    }

    /**
     * Only this and the constructor set the layout, so call it after the icon size or screen size
     * changes.
     */
    public static void recalcLayout()
    {
        cellSize = MainCanvas3.iconSize + 3;
        columns = MainCanvas3.screenWidth/cellSize - 2;
        rows = MainCanvas3.screenHeight/cellSize - 2;
    }
                
    /**
     * At each position in text, the first key in keys order that starts there wins, and altKeys
     * are tried only if no key does. A match is skipped over and appended to the space-separated
     * result unless it is already one of its words; nothing matched gives null. With keys ab and
     * a, text abxab gives ab at 0, nothing at x, and ab again at 3 without a repeat, so the result
     * is ab.
     */
    public static String matchKeywords(String text)
    {
        synchronized (keys)
        {
          synchronized (altKeys)
          {
            String result = null;
            boolean b_FoundKey=false;
        
            for (int i = 0; i < text.length(); i++)
            {
               b_FoundKey=false;
               for (int j=0;j<keys.size();j++)
               {
                   String key = keys.elementAt(j).toString();
                   if (text.startsWith(key,i))
                   {    
                       // A key already in result is not appended again.
                       if(result == null)
                              result = key;                                    
                       else if ((" " + result + " ").indexOf(" " + key + " ") < 0)                          
                             result += ' ' + key; 
                      
                        // Minus one because the loop's i++ follows, which leaves i just past the
                        // key.
                        i += key.length() - 1;                      
                        b_FoundKey=true;
                        break;                        
                    }      
               }
                    
                if (!b_FoundKey) 
                {
                  for (int j=0;j<altKeys.size();j++) 
                  {
                      String key = altKeys.elementAt(j).toString();
                      if (text.startsWith(key,i)) 
                      {
                          if(result == null)
                                 result = key;                                    
                          else if ((" " + result + " ").indexOf(" " + key + " ") < 0)                          
                                result += ' ' + key;
                        
                         i += key.length() - 1;
                         break;
                      }
                  }
           
                }                      
            }
            return result;
          }
        }
    }

    //Method to get selected object(image code)
    public synchronized String getSelectedKey() 
    {
        // Vector.elementAt throws when keys holds fewer than selected elements, as when it is
        // empty.
        return keys.elementAt(selected-1).toString();         
    }

    /**
     * Deletes every record store whose name starts with e, the prefix saveToStore gives icon and
     * alias stores. A store that fails to delete is skipped, and false comes only from listing
     * failing.
     */
    public static boolean clearStores() // return false if the stores could not be listed
    { 
       imageCache.clear(); 

       try
       {
           String[] names=CalraRel.listRecordStores("dl");
           for(int i=0;i<names.length;i++) 
             if(names[i].startsWith("e")) 
             {               
                 try { CalraRel.deleteRecordStore(names[i].toString(),"dl");} catch(Exception e) {};
             }          
        
        return true;       
       }
       catch(Exception ex)
       {
           return false;
       }
    }

    /**
     * Layout: an int flag, then UTF strings. Flag 1 is followed by key, aliases (empty for null),
     * name, byte count and image bytes when the entry has an image; otherwise flag 0 is followed
     * by key and aliases. Any exception gives null.
     */
    private static byte[] encode(ImageEntry entity, byte[] imgData) throws IOException
    {
        synchronized (PagedImageGrid.class)
        {
            try
            {
                writeBuffer = new ByteArrayOutputStream();
                writer = new DataOutputStream(writeBuffer);

                if (entity.image != null)
                {
                    writer.writeInt(1);  // flag for image ok
                    writer.writeUTF(entity.key);
                    writer.writeUTF(entity.aliases != null ? entity.aliases : "");
                    writer.writeUTF(entity.name);
                    int lenBytes= imgData.length;
                    writer.writeInt(lenBytes);
                    writer.write(imgData);
                }
                else
                {
                   writer.writeInt(0);        
                   writer.writeUTF(entity.key);
                   writer.writeUTF(entity.aliases);                   
                }

                writer.flush();
            }
            catch (Exception ex)
            {
                return null;
            }

            finally
            {
                if (writeBuffer != null)
                    writeBuffer.close();

                if (writer != null)
                    writer.close();
            }

            return writeBuffer.toByteArray();
        }
    }

    private static ImageEntry loaded = null;

    /**
     * Mirrors encode: flag 0 yields only key and aliases, while any other flag also reads name and
     * bytes and builds the Image. Any exception, such as short data or an undecodable image, gives
     * null.
     */
    private static ImageEntry decode(byte[] data) throws IOException
    {
        synchronized (PagedImageGrid.class)
        {
            // The result is the static loaded field, so it is reset first and used only under the
            // class lock.
            loaded = null;

            try
            {              
                readBuffer = new ByteArrayInputStream(data);
                reader = new DataInputStream(readBuffer);

                loaded = new ImageEntry();
                
                //flag image 
                int byteNum=reader.readInt();
                if(byteNum==0)
                {
                  // couldn't load image-> just assign code and alias
                  loaded.key = reader.readUTF();
                  loaded.aliases = reader.readUTF();                  
                }
                else
                {                                                  
                  //Get code,aliases(keyWord),name,image from stream
                  loaded.key  = reader.readUTF();
                  loaded.aliases = reader.readUTF();                  
                  loaded.name = reader.readUTF();                  

                  //Read img
                  int len = reader.readInt();
                  byte[] b = new byte[len];
                  reader.read(b, 0,len);
                  loaded.image = Image.createImage(b,0,len);                  
                }
            }                  
            catch (Exception ex)
            {                
                return null;
            }

            finally
            {
                if (readBuffer != null)
                    readBuffer.close();

                if (reader != null)
                    reader.close();
            }

            return loaded;
        }
    }

    //Saves icon information to a record store, properly encoded
    private static boolean saveToStore(String key,String aliases, String name, byte[] imgData)
    {
        // Each entry is the single record of its own store, named e plus the code when image data
        // is given, else e plus the alias, so an alias store leads back to its code. Record 1 is
        // added to an empty store and overwritten otherwise. A full store clears all icon stores
        // and the cache and returns false; other failures are ignored and return true.
        synchronized (storeLock)
        {
          Image image = null;

            recordStore = null;
            String storeName = null;
            byte[] encoded = null;
            ImageEntry entry = null;

            try
            {
                if (imgData != null)
                    image = Image.createImage(imgData, 0,imgData.length);
                encoded = encode(entry = new ImageEntry(key,aliases,name,image), imgData);
                //prefix "e" marks the icon stores
                storeName="e"+((imgData!=null)?key:aliases);                
                //open record store with autocreate= true;
                recordStore = CalraRel.openRecordStore(storeName, true,"dl");

                if (recordStore.getNumRecords() == 0)                
                    recordStore.addRecord(encoded, 0, encoded.length);
                else
                    recordStore.setRecord(1, encoded, 0, encoded.length);                
            }
            catch (RecordStoreFullException ex)
            {
                clearStores();
                return false;
            }
            catch (Exception ex)
            {
                
            }
            finally
            {
                // Runs on every path, with null when opening failed.
                MainCanvas3.closeStore(recordStore);
            }

            return true;
       }
    }

    //Registers an icon for the specified keyword, and icon data
    public static void register(String key,String aliases, String name, byte[] imgData)
    {
        // register never replaces an icon: nothing happens if lookup finds the code in the cache
        // or the stores. Otherwise each alias is mapped to the code and saved in its own store,
        // and then the image entry is cached and saved under the code. Aliases cat kitty give
        // words ending at 3 and 9, and stores ecat, ekitty and e plus the code. A full store stops
        // registration partway.
        synchronized (imageCache)
        {


            int i, end;
            Image img = null;
            ImageEntry entry = null;

            if(aliases!=null)
              aliases = aliases.trim();

            entry = lookup(key);           

            if (entry == null)
            {
                //Associate aliases with the icon code
  
                for (i=0; aliases!=null && i < aliases.length(); i = end+1) 
                {
                    end = aliases.indexOf(" ", i);

                    if (end == -1)
                        end = aliases.length();

                    String alias = aliases.substring(i,end);                

                    // Associa il nome del gruppo all'immagine
                    imageCache.put(alias, key);                    
                       
                    // storeLock is taken while imageCache is held, the same lock order that lookup
                    // uses.
                    if (!saveToStore(key,alias,null,null))
                    {                        
                        return;
                    }                    
                }
             
                //Assign img to the icon code
                img = Image.createImage(imgData, 0, imgData.length);
                imageCache.put(key, new ImageEntry(key,aliases, name, img));
                if (!saveToStore(key,aliases, name, imgData))
                { 
                    return;
                }
            }           
        }
    }
    
    /**
     * Caches a decoded image with no aliases and no store, so clearStores loses it.
     */
    public static void registerImage(String key, Image image) 
    {
        synchronized (imageCache)
        {
            imageCache.put(key, new ImageEntry(key,null, "not found", image));
        }
    }

    /**
     * A missing store or record, or bad data, gives null.
     */
    private static ImageEntry loadFromStore(String key)
    {
        synchronized (storeLock)
        {           
            recordStore = null;

            try
            {
                //open record store with autocreate= false;
               String storeName="e"+key;                
               recordStore = CalraRel.openRecordStore(storeName, false,"dl");

                byte[] data = recordStore.getRecord(1);
                return decode(data);
            }
            catch (Exception ex)
            {
                return null;
            }
            finally
            {
                 MainCanvas3.closeStore(recordStore);
            }
        }
    }
 
    //Returns an icon entry for the specified key
    public static ImageEntry lookup(String key)
    {
        // Cache values are entries or, for aliases, the code as a String, which is followed one
        // step. On a miss, an image record is cached under key; an alias record has no image, so
        // the code's store is loaded and cached under its key instead. Each alias is then mapped
        // to the code so that later lookups stay in memory.
        synchronized (imageCache)
        {  
          //Check if cache contain codekey
          if (imageCache.containsKey(key)) 
          {   
            //corespond to icon
            if (imageCache.get(key) instanceof String)
                key=imageCache.get(key).toString();
           //Return img                                   
           return (ImageEntry)imageCache.get(key);
          }  
          
          ImageEntry entry = null;
          if ((entry = loadFromStore(key)) != null)
          {             
             if(entry.image != null)
             {
                imageCache.put(key, entry);                        
                // With no aliases, the loop below has nothing to map.
                if (entry.aliases==null || entry.aliases.length() == 0)
                    return entry;
             }
             else
             {
                // could not load image
                entry = loadFromStore(entry.key);
                if (entry == null)
                    return null;
                imageCache.put(entry.key, entry);               
             }

             //If keys exist
             for (int i, end = 0; end < entry.aliases.length(); end = end+1)
             {
                 // With cat kitty, end goes from 0 to 3 for cat, then from 4 to 9 for kitty, then
                 // to 10, which ends the loop.
                 i = end;
                 end = entry.aliases.indexOf(" ", i);
                 if (end == -1)
                    end = entry.aliases.length();
    
                 imageCache.put(entry.aliases.substring(i, end), entry.key);
             }
            
             return (ImageEntry)imageCache.get(entry.key);
          }       

          //No icon exist for this key
          return null;
       }
    }

    /**
     * Draws the rows of keys from row page onward, with a dotted frame for each empty or unloaded
     * cell. After the first key not in the cache, later cells are not looked up, so one paint
     * loads at most one store or requests one icon. The run thread is then woken, and icons fill
     * in over later paints.
     */
    public final void paint(Graphics graphics)
    {
        synchronized (keys)
        {           
            
            String selName = null;

            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

            int left = (MainCanvas3.screenWidth - columns * cellSize) / 2;
            int top = (MainCanvas3.contentHeight - rows * cellSize) / 2;
            int x = left;
            int y = top;
            boolean missing = false;
            boolean loading = true;
            int index = 0;
            int pageIndex = page;
            Image image = null;
            ImageEntry entry = null;
            
            GraphicsUtil2.beginPaint(graphics,0,0,2, MainCanvas3.screenWidth, MainCanvas3.screenHeight);

            for (int y2 = 1; y2 <= rows; y2++)
            {
                for (int x2 = 1; x2 <= columns; x2++)
                {
                    // pageIndex grows per row, so this is the cell's one-based key index; on page
                    // 2 with 7 columns the first cell is key 8.
                    index = (pageIndex-1)*columns + x2;
                    entry = null;

                    if (index <= keys.size() && !missing)
                    {
                        // Checked before lookup, which may cache the entry.
                        if (!imageCache.containsKey(keys.elementAt(index-1).toString()))
                            missing = true;

                        if ((entry = lookup(keys.elementAt(index-1).toString())) != null)
                            image = entry.image;

                        if (image != null)
                        {
                            graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
                            loading = false;
                        }
                        else if (index <= keys.size())
                        {            
                            // No image: request it from the canvas and look up no further cells in
                            // this paint.
                            canvas.requestIcon(keys.elementAt(index-1).toString());
                            missing = true;
                        }                    
                    }

                    if (loading)
                    {
                        graphics.setColor(GraphicsUtil2.color(70));
                        graphics.setStrokeStyle(Graphics.DOTTED);

                        graphics.drawRect(x, y , MainCanvas3.iconSize, MainCanvas3.iconSize);
                        graphics.setStrokeStyle(Graphics.SOLID);
                    }
                    
                    loading = true;

                    // The selected cell gets a double frame, and its image and clipped name with
                    // key are repeated below the grid.
                    if (selected == index)
                    {
                        graphics.setColor(GraphicsUtil2.color(71));
                        graphics.drawRect(x-2, y-2, cellSize, cellSize);
                        graphics.drawRect(x-3, y-3, cellSize + 2, cellSize+2);                       

                        // show the selected image below the grid
                        if (image != null)
                           graphics.drawImage(image, left, rows*cellSize+12, Graphics.LEFT|Graphics.TOP);                                                

                        if(entry != null)
                          selName = "[" + MainCanvas3.clipText(entry.name,MainCanvas3.screenWidth/2, graphics)+"] "+entry.key;

                        if(entry!=null)
                          selName = "[" + MainCanvas3.clipText(entry.name,MainCanvas3.screenWidth/2, graphics)+"] "+entry.key;                              
                    }

                    // Reset per cell so the last drawn image is not reused by an unloaded cell.
                    image = null;                            
                    x += cellSize;
                }
               
                pageIndex++;
                y += cellSize;
                x = left;
            }

            if (selName != null)
            {
                graphics.setColor(GraphicsUtil2.color(69));
                graphics.drawString(MainCanvas3.clipText(selName,MainCanvas3.screenWidth-(left+cellSize)-2,graphics), left+cellSize, rows*cellSize+12, Graphics.LEFT|Graphics.TOP);
            }

            // The arrows show rows beyond the window; with 4 columns, 3 rows, page 1 and 13 keys,
            // the last visible key is 12, so only the down arrow shows.
            if (page > 1)            
                GraphicsUtil2.drawUpArrow(graphics,left+columns*cellSize, (MainCanvas3.contentHeight-rows*cellSize)/2);

            if ((page-1)*columns + rows*columns < keys.size())            
                GraphicsUtil2.drawDownArrow(graphics, left + columns*cellSize,cellSize*rows);

           GraphicsUtil2.endPaint(graphics,0,0,2, MainCanvas3.screenWidth, MainCanvas3.screenHeight);

            // Wakes run, which waits on this object's monitor.
            if (missing)
            {
                synchronized (this)
                {
                    try
                    {
                        notify();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
       }
    }

    /**
     * Moves up one row, scrolling only from the top visible row. With 4 columns and page 2,
     * selected 10 becomes 6, while 6 scrolls to page 1 and becomes 2. Returns false only from the
     * top row of page 1.
     */
    public final boolean previousPage()
    {
        synchronized (this)
        {
            if ((page * columns) < selected)
                selected -= columns;
            else if (page == 1)
                return false;
            else 
            {
                page--;
                selected -= columns;
            }      

            return true;
        }
    }

    /**
     * Moves down one row, scrolling only from the last visible row and failing when no key lies a
     * row below. With 4 columns, 3 rows and page 1, selected 5 becomes 9, and 9 becomes 13 on page
     * 2 when there are more than 12 keys.
     */
    public final boolean nextPage()
    {
        synchronized (this) 
        {
            if (selected + columns > keys.size())
                return false;
            if ((page + rows-2)*columns >= selected) 
            {
                selected += columns;
            }
            else if ((page+rows-1)*columns >= keys.size()) 
            {
                // Refuses to scroll when the bottom visible row already ends at or past the last key.
                return false;
            }
            else 
            {
                page++;
                selected += columns;
            }

            return true;
        }
    }

    /**
     * Moves right, and from the last column wraps to the next row's first cell, scrolling if that
     * row is below the grid. Returns false at the last key.
     */
    public final boolean nextItem()
    {
        synchronized (this)
        {
            // Selection is in the last column: with 4 columns, 3 rows and page 1, selected 12
            // becomes 13, past visible key 12, so page becomes 2.
            if (selected % columns == 0) 
            {
                if (selected >= keys.size())
                    return false;

                selected++;

                if ((page + rows-1)*columns < selected)
                    page++;

            }
            else if (selected >= keys.size())
                return false;
            else
                selected++;

            return true;
        }
    }

    /**
     * Moves left, or from the first column to the previous row's last cell, scrolling up when that
     * leaves the window: with 4 columns and page 2, selected 5 becomes 4 on page 1.
     */
    public final boolean previousItem()
    {
        synchronized (this)
        {
            if (selected % columns == 1) 
            {
                if (selected <= 1) 
                    return false;                

                selected--;

                if ((page-1)*columns >= selected) 
                    page--;
                
            }
            else 
               selected--;
            
            return true;
        }
    }

    /**
     * Scrolls down rows-1 rows, keeping the old bottom row visible, and selects the new top row's
     * first cell. When (page+2*rows-1)*columns is not below the key count, the top row instead
     * comes from GraphicsUtil2.ceilDiv of the key count and columns, less rows-1. With 4 columns,
     * 3 rows and 30 keys, page 1 becomes 3 with selected 9. Returns false when the last visible
     * row already reaches past the last key.
     */
    public final boolean lastPage()
    {
        synchronized (this)
        {
           if ((page + rows-1)*columns > keys.size()) 
                return false;
            
            if ((page + 2*rows-1)*columns < keys.size())
            {
                page = page+ rows-1;
                selected = (page-1)*columns + 1;
            }
            else 
            {
                page = GraphicsUtil2.ceilDiv(keys.size(), columns) - rows + 1;
                selected = (page-1)*columns + 1;
            }   

            return true;
        }
    }

    /**
     * Scrolls up rows-1 rows, stopping at 1, and selects the new top row's first cell: with 4
     * columns, 3 rows and page 6, page becomes 4 and selected becomes 13.
     */
    public final boolean firstPage()
    {
        synchronized (this)
        {
            if (page == 1)
                return false;
            
            if ((page - rows + 1) <= 1)
            {
                page = 1;
                selected = 1;
            }
            else
            {
                page = page - rows + 1;
                selected = (page-1)*columns + 1;
            }

            return true;
        }
    }

    //Thread sincronizzato che si occuperà del caricamento delle immagini richieste
    public final void run()
    { 
        // Each wake from paint leads, after 100 ms, to one canvas refresh. A notify sent while
        // this thread sleeps or refreshes is not queued, and exceptions, interruption included,
        // are swallowed so the loop goes on.
        while (true) 
        {
            try
            {
                synchronized (this)
                {
                    wait();
                }

                Thread.sleep(100);

                if(MainCanvas3.screenState == 7) 
                    canvas.refresh(2);
                else    
                    canvas.refresh(Integer.MAX_VALUE);
            }
            catch (Exception ex) { };
        }
     }

    /**
     * Rebuilds the static state after staticSuperCleaningRoutine; columns and rows wait for
     * recalcLayout or a constructor.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("dl");
        imageCache = new Hashtable();
        keys = new Vector();
        altKeys = new Vector();
        cellSize = MainCanvas3.iconSize + 3;
        readBuffer = null;
        reader = null;
        writeBuffer = null;
        writer = null;
        recordStore = null;
        storeLock = new Object();
        loaded = null;
    }

    /**
     * Until staticClinitSuperClone runs again, methods that lock or read the cache or key lists
     * throw NullPointerException; storeLock is kept.
     */
    public static void staticSuperCleaningRoutine()
    {
        columns = 0;
        rows = 0;
        imageCache = null;
        keys = null;
        altKeys = null;
        cellSize = 0;
        readBuffer = null;
        reader = null;
        writeBuffer = null;
        writer = null;
        recordStore = null;
        loaded = null;
    }
}
