/*
 * Acts as an AWT image producer that keeps one consumer at a time, as an image observer that
 * accepts every update, and as the home of two static text helpers. addConsumer, also reached
 * through startProduction, stores the consumer in the shared static ClientThread.consumer and
 * sends it its header: dimensions from ImageSize.width and SpanDrawer.height, the
 * Painter.colorModel color model and hints. isConsumer and removeConsumer read and clear that same
 * field, so each new add replaces the previous consumer. Each method bumps its own static counter
 * and rethrows any RuntimeException through ErrorWrapper.wrap with a string naming the call. The
 * static helpers encode part of a string as Windows-1252 bytes and test for a few separator
 * characters.
 */
import java.awt.Image;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/**
 * The observer side ignores every update, so one instance can be handed to AWT as either a
 * producer or an observer.
 */
final class ImageFeed implements ImageProducer, ImageObserver {
   /**
    * Each counter is incremented on entry to its matching method, and this class never resets any
    * of them.
    */
   static int removeConsumerCalls;
   static int encodeCalls;
   static int isConsumerCalls;
   static int startProductionCalls;
   static int addConsumerCalls;
   static int imageUpdateCalls;
   static int[] buffer = new int[2048];
   static int charCheckCalls;
   static int resendCalls;
   static ErrorReporter localMode = new ErrorReporter("LOCAL", 4);
   /**
    * Holds upper and lower case letters, digits, space and a set of punctuation that includes the
    * pound sign.
    */
   static String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00a3$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";
   static int state = 0;
   /**
    * isSpecialChar sets this to null whenever its check argument is not -109.
    */
   static CacheFile cache = null;
   static String[] stringTable;

   /**
    * Clears the shared field only when the argument is the consumer currently registered, so
    * removing a stale consumer leaves the current one in place. A null argument changes nothing.
    */
   public final synchronized void removeConsumer(ImageConsumer consumer) {
      try {
         removeConsumerCalls++;
         if(ClientThread.consumer == consumer) {
            ClientThread.consumer = null;
         }

      } catch (RuntimeException ex) {
         // The context string shows object arguments only as {...} or null, so their contents
         // never appear in the wrapped error.
         throw ErrorWrapper.wrap(ex, "oa.removeConsumer(" + (consumer != null?"{...}":"null") + ')');
      }
   }

   /**
    * Registration is all that happens here, and no pixels are sent. The lock is taken inside
    * addConsumer, and the counter only moves after addConsumer returns, so a failed add leaves it
    * unchanged.
    */
   public final void startProduction(ImageConsumer consumer) {
      try {
         this.addConsumer(consumer);
         startProductionCalls++;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, "oa.startProduction(" + (consumer != null?"{...}":"null") + ')');
      }
   }

   // Encodes characters as Windows-1252 bytes; characters without a mapping become '?'.
   // Returns the number of characters written.
   static final int encodeCp1252(String text, int end, int check, int offset, int start, byte[] out) {
      // Read once per call. Only while it is false does each write below end that character with
      // continue, which makes the nested tests act as a lookup with one result per character.
      boolean fallThrough = client.fallThrough;

      try {
         encodeCalls++;
         // With end <= start the loop runs zero times, nothing is written, and the method returns
         // zero or a negative count.
         int length = end - start;
         // Any other check value returns -95 at once without touching out, so callers must pass
         // -32142.
         if(check != -32142) {
            return -95;
         } else {
            // ~length < ~index means index < length, because ~x equals -x - 1 and negation flips
            // the order. The same identity reads the tests below, for example ~ch != -8223 means
            // ch != 8222.
            for(int index = 0; ~length < ~index; ++index) {
               // Reads text from start and writes out from offset, so text needs start + length
               // characters and out needs offset + length slots. A shortfall throws an index
               // exception, which is wrapped below.
               char ch = text.charAt(start + index);
               // Windows-1252 uses the Unicode value itself for codes 1 to 127 and 160 to 255, so
               // these are copied; the cast turns 233 ('é') into the byte -23.
               if(~ch < -1 && ch < 128 || ~ch <= -161 && ch <= 255) {
                  out[offset + index] = (byte)ch;
                  if(!fallThrough) {
                     continue;
                  }
               }

               // Every other mapped character lands in 128 to 159, where Windows-1252 differs from
               // Unicode. 8364 ('€') becomes -128, which is 0x80.
               if(ch == 8364) {
                  out[offset + index] = -128;
                  if(!fallThrough) {
                     continue;
                  }
               }

               // The tests nest negatively: a character that fails a != test skips the inner block
               // and gets the assignment after it. Trace 8230 ('…'): it passes the tests for 8218,
               // 402 and 8222, fails ch != 8230, skips the block and is written as -123 (0x85).
               if(ch != 8218) {
                  if(ch != 402) {
                     if(~ch != -8223) {
                        if(~ch != -8231) {
                           if(~ch == -8225) {
                              out[offset + index] = -122;
                              if(!fallThrough) {
                                 continue;
                              }
                           }

                           if(~ch != -8226) {
                              if(ch == 710) {
                                 out[offset + index] = -120;
                                 if(!fallThrough) {
                                    continue;
                                 }
                              }

                              if(ch == 8240) {
                                 out[offset + index] = -119;
                                 if(!fallThrough) {
                                    continue;
                                 }
                              }

                              if(ch == 352) {
                                 out[offset + index] = -118;
                                 if(!fallThrough) {
                                    continue;
                                 }
                              }

                              // Same pattern: 8249 ends up as -117 (0x8B) and 338 as -116 (0x8C),
                              // each through the assignment after its block.
                              if(ch != 8249) {
                                 if(ch != 338) {
                                    if(~ch != -382) {
                                       if(~ch != -8217) {
                                          if(ch == 8217) {
                                             out[offset + index] = -110;
                                             if(!fallThrough) {
                                                continue;
                                             }
                                          }

                                          if(ch == 8220) {
                                             out[offset + index] = -109;
                                             if(!fallThrough) {
                                                continue;
                                             }
                                          }

                                          if(ch == 8221) {
                                             out[offset + index] = -108;
                                             if(!fallThrough) {
                                                continue;
                                             }
                                          }

                                          if(ch != 8226) {
                                             if(ch == 8211) {
                                                out[offset + index] = -106;
                                                if(!fallThrough) {
                                                   continue;
                                                }
                                             }

                                             if(~ch == -8213) {
                                                out[offset + index] = -105;
                                                if(!fallThrough) {
                                                   continue;
                                                }
                                             }

                                             // 732 fails this test and reaches the -104 (0x98)
                                             // assignment further down, after the block.
                                             if(~ch != -733) {
                                                if(ch == 8482) {
                                                   out[offset + index] = -103;
                                                   if(!fallThrough) {
                                                      continue;
                                                   }
                                                }

                                                if(~ch != -354) {
                                                   if(~ch != -8251) {
                                                      if(~ch == -340) {
                                                         out[offset + index] = -100;
                                                         if(!fallThrough) {
                                                            continue;
                                                         }
                                                      }

                                                      if(ch == 382) {
                                                         out[offset + index] = -98;
                                                         if(!fallThrough) {
                                                            continue;
                                                         }
                                                      }

                                                      // Last fallback. Every character not matched above
                                                      // except 376 ('Ÿ', written as -97) becomes 63, the
                                                      // '?' byte.
                                                      if(ch != 376) {
                                                         out[offset + index] = 63;
                                                         if(!fallThrough) {
                                                            continue;
                                                         }
                                                      }

                                                      out[offset + index] = -97;
                                                      if(!fallThrough) {
                                                         continue;
                                                      }
                                                   }

                                                   out[offset + index] = -101;
                                                   if(!fallThrough) {
                                                      continue;
                                                   }
                                                }

                                                out[offset + index] = -102;
                                                if(!fallThrough) {
                                                   continue;
                                                }
                                             }

                                             out[offset + index] = -104;
                                             if(!fallThrough) {
                                                continue;
                                             }
                                          }

                                          out[offset + index] = -107;
                                          if(!fallThrough) {
                                             continue;
                                          }
                                       }

                                       out[offset + index] = -111;
                                       if(!fallThrough) {
                                          continue;
                                       }
                                    }

                                    out[offset + index] = -114;
                                    if(!fallThrough) {
                                       continue;
                                    }
                                 }

                                 out[offset + index] = -116;
                                 if(!fallThrough) {
                                    continue;
                                 }
                              }

                              out[offset + index] = -117;
                              if(!fallThrough) {
                                 continue;
                              }
                           }

                           out[offset + index] = -121;
                           if(!fallThrough) {
                              continue;
                           }
                        }

                        out[offset + index] = -123;
                        if(!fallThrough) {
                           continue;
                        }
                     }

                     out[offset + index] = -124;
                     if(!fallThrough) {
                        continue;
                     }
                  }

                  out[offset + index] = -125;
                  if(!fallThrough) {
                     continue;
                  }
               }

               out[offset + index] = -126;
            }

            // Returns the requested count, end - start, and not the number of mapped characters;
            // characters replaced by '?' still count.
            return length;
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, "oa.A(" + (text != null?"{...}":"null") + ',' + end + ',' + check + ',' + offset + ',' + start + (',') + (out != null?"{...}":"null") + ')');
      }
   }

   /**
    * Only counts the request; nothing is resent.
    */
   public final void requestTopDownLeftRightResend(ImageConsumer consumer) {
      try {
         resendCalls++;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, "oa.requestTopDownLeftRightResend(" + (consumer != null?"{...}":"null") + ')');
      }
   }

   /**
    * Replaces any registered consumer without telling it, then sends the header calls in this
    * order. A null consumer is stored first, so the NullPointerException from setDimensions is
    * wrapped and the field is left null.
    */
   public final synchronized void addConsumer(ImageConsumer consumer) {
      try {
         addConsumerCalls++;
         ClientThread.consumer = consumer;
         // Width and height are read from other classes' static fields at call time, so later
         // changes to them reach only consumers added afterwards.
         consumer.setDimensions(ImageSize.width, SpanDrawer.height);
         consumer.setProperties(null);
         consumer.setColorModel(Painter.colorModel);
         // 14 is TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS from ImageConsumer (2 + 4 + 8).
         consumer.setHints(14);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, "oa.addConsumer(" + (consumer != null?"{...}":"null") + ')');
      }
   }

   /**
    * Always returns true, which tells AWT the observer still wants updates about the image. The
    * arguments only feed the error string.
    */
   public final boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
      try {
         imageUpdateCalls++;
         return true;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, "oa.imageUpdate(" + (image != null?"{...}":"null") + ',' + flags + ',' + x + ',' + y + ',' + width + ',' + height + ')');
      }
   }

   /**
    * Compares identity with the shared field, so passing null returns true when no consumer is
    * registered.
    */
   public final synchronized boolean isConsumer(ImageConsumer consumer) {
      try {
         isConsumerCalls++;
         return ClientThread.consumer == consumer;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, "oa.isConsumer(" + (consumer != null?"{...}":"null") + ')');
      }
   }

   // True for non-breaking space, space, underscore and hyphen.
   static final boolean isSpecialChar(char ch, byte check) {
      // The result never depends on check; only the side effect on cache does.
      try {
         charCheckCalls++;
         // Any check value other than -109 also clears cache as a side effect.
         if(check != -109) {
            cache = null;
         }

         // By ~x = -x - 1, ~ch == -33 means ch == 32 and ~ch == -46 means ch == 45.
         return ch == 160 || ~ch == -33 || ch == 95 || ~ch == -46;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, "oa.B(" + ch + ',' + check + ')');
      }
   }
}
