/*
 * Holds a 64-byte buffer, a long count and four int state words that start at fixed values.
 */
package com.jalreto.digest;

final class Md5Context
{
   byte buffer[];
   long count;
   int state[];

   public Md5Context()
   {
     this.buffer=new byte[64]; count=0L; this.state=new int[4];
     state[0]=0x67452301;state[1]=0xefcdab89;state[2]=0x98badcfe;state[3]=0x10325476;
   }

   /**
    * The element-by-element copy gives this context its own arrays, so later changes to either
    * context don't reach the other.
    */
   public Md5Context(Md5Context copyFrom)
   {
     this();//initialize state
     for(int i=0;i<this.buffer.length;i++) this.buffer[i]=copyFrom.buffer[i];
     for(int i=0;i<this.state.length;i++) this.state[i]=copyFrom.state[i];
     this.count=copyFrom.count;
   }
}
