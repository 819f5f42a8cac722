/*
 * Service response entry tied to SendMailRequest by the InContextOf annotation and parameterized
 * with MailSent and SendMailPrecondition.
 */
package com.dortanex.communication.email;

import com.dortanex.infrastructure.jini.space.soa.ServiceResponseEntry;
import com.dortanex.util.creation.contextual.InContextOf;

@InContextOf(SendMailRequest.class)
public class SendMailResponse extends
      ServiceResponseEntry<MailSent, SendMailPrecondition> {

   private static final long serialVersionUID = 2267245227401080691L;

   @Override
   public String toString() {
      // Prefixes the base class's text with the type name.
      return "SendMailResponse" + super.toString();
   }

}
